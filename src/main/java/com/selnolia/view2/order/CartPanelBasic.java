/*
 * A Swing side panel that shows a cart: a title at the top, a scrolling column of item rows, and
 * below them an order-notes text area above a total bar. updateCart rebuilds the rows from an
 * Order and shows its product total. Every row shares one mouse handler, which clears all
 * selections, marks the pressed row and reports it to the CartPanelListener. The constructor
 * builds all child components through lazy getters before any public method runs, so the row panel
 * and the text area always exist by then.
 */
package com.selnolia.view2.order;

import com.selnolia.core.discount.Discount;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

public class CartPanelBasic extends JPanel {
	private JPanel pnItems;
	private JScrollPane scItems;
	private JTextArea txObs;
	private MouseListener mouseListener;
	/**
	 * May be null when the no-argument constructor is used; setListener can supply it later.
	 */
	private CartPanelListener listener;
	private JPanel pnObs;
	private JScrollPane scObs;
	private JLabel lblNewLabel;
	private JPanel pnCenter;
	private TotalPanel pnTotal;
	
	
	

	public CartPanelBasic() {
		this(null);
	}
	
	public CartPanelBasic(CartPanelListener listener) {
		this.listener = listener;
		initUI();		
		// Runs after initUI so that mouseListener exists before updateCart adds any row, since
		// every row receives it through addOrderItem.
		initEvents();
	}

	private void initEvents() {
		mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only a press with a click count of 1 selects, so the second press of a double
				// click does not report the row again.
				if (e.getClickCount() == 1) {
					// Clearing every row first keeps at most one row selected.
					removeSelectAll();
					CartItemPanel item = (CartItemPanel) e.getSource();
					item.setSelected(true);
					listener.cartItemSelected(item);
				}
			}
		};

	}

	public void moveToBottom() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				System.out.println("CartPanelBasic.moveToBottom().new Runnable() {...}.run()");
				// The y offset is the view height less the visible extent, never below zero, so the
				// last row ends at the bottom. It runs later so the layout of newly added items is
				// settled first.
				JViewport viewport = getScItems().getViewport();
				int y = Math.max(0, viewport.getViewSize().height - viewport.getExtentSize().height);
				viewport.setViewPosition( new Point(0, y) );
			}
		});
	}

	public void updateCart(Order order) {
		pnItems.removeAll();
		// Old rows are removed before the null check, so a null order leaves an empty list and
		// keeps the previous total.
		if (order == null) return;
		for (OrderItem item : order.getItems()) addOrderItem(item);
		// updateUI reinstalls the look and feel, which also revalidates and repaints the panel so
		// the rebuilt rows show.
		updateUI();
		getPnTotal().setValue(order.getProductTotal());
		// Newly built rows start unselected.
		removeSelectAll();
	}

	public void removeSelectAll() {
		int componentCount = pnItems.getComponentCount();
		// Casts each child to CartItemPanel, which holds because addOrderItem is the only code
		// here that adds to pnItems.
		for (int i = 0; i < componentCount; i++)
			((CartItemPanel) pnItems.getComponent(i)).setSelected(false);
	}
	
	

	private void addOrderItem(OrderItem item) {
		pnItems.add(new CartItemPanel(item, mouseListener,  true));
	}

	private void initUI() {
		setBorder(new MatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		// The panel asks for 320 by 600 pixels, and the border draws a one-pixel gray line on its
		// left edge only.
		setPreferredSize(new Dimension(320, 600));
		add(getLblNewLabel(), BorderLayout.NORTH);
		
		add(getPnCenter(), BorderLayout.CENTER);
		

	}

	private JPanel getPnCenter() {
		if (pnCenter== null) {
			pnCenter= new JPanel(new BorderLayout());
			pnCenter.setOpaque(false);
			pnCenter.add(getScItems(), BorderLayout.CENTER);			
			pnCenter.add(getPnObs(), BorderLayout.SOUTH);
		}
		return pnCenter;
	}

	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel(" Carrinho  ");
			lblNewLabel.setOpaque(true);
			lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
			lblNewLabel.setFont(lblNewLabel.getFont().deriveFont(Font.PLAIN, 18f));
			lblNewLabel.setForeground(OpColor.BLUE);
		}
		return lblNewLabel;
	}

	private JPanel getPnItems() {
		if (pnItems == null) {
			pnItems = new JPanel();
			// Stacks the rows top to bottom with a 2-pixel gap between them.
			VerticalLayout v = new VerticalLayout();
			v.setVgap(2);
			pnItems.setLayout(v);
		}
		return pnItems;
	}

	private JScrollPane getScItems() {
		if (scItems == null) {
			scItems = new JScrollPane();
			scItems.setViewportView(getPnItems());
			scItems.setBorder(null);
		}
		return scItems;
	}
	
	private JPanel getPnObs() {
		if (pnObs == null) {
			pnObs = new JPanel(new BorderLayout());
			pnObs.setBackground(Color.WHITE);
			pnObs.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.LIGHT_GRAY));
			// In the SOUTH slot of a BorderLayout only the height counts, so the notes area is 80
			// pixels tall and as wide as the panel, and the width of 10 has no effect.
			pnObs.setPreferredSize(new Dimension(10, 80));
			
			JLabel label = new JLabel(" Observações do pedido");
			label.setForeground(Color.DARK_GRAY);
			
			pnObs.add(label, BorderLayout.NORTH);
			
			pnObs.add(getScObs(), BorderLayout.CENTER);
			pnObs.add(getPnTotal(), BorderLayout.SOUTH);
		}
		return pnObs;
	}
	
	private TotalPanel getPnTotal() {
		if (pnTotal == null) {
			pnTotal = new TotalPanel();
			pnTotal.setForeground(Color.WHITE);
			pnTotal.setDescription("Total ");
			pnTotal.setBackground(OpColor.BLUE);
		}
		return pnTotal;
	}

	private JScrollPane getScObs() {
		if (scObs == null) {
			scObs = new JScrollPane();
			scObs.setBorder(null);
			scObs.setViewportView(getTxObs());
		}
		return scObs;
	}

	private JTextArea getTxObs() {
		if (txObs == null) {
			txObs = new JTextArea();
			// Together with setLineWrap, long notes wrap at word boundaries instead of scrolling
			// sideways.
			txObs.setWrapStyleWord(true);
			txObs.setFont(txObs.getFont().deriveFont(Font.PLAIN, 14f));
			txObs.setLineWrap(true);
			txObs.setBorder(null);
		}
		return txObs;
	}
	

	
	/**
	 * txObs is created during construction through getPnObs, so this can be called on any built
	 * panel.
	 */
	public String getObservation() { 
		return txObs.getText(); 
	}
	
	public void setObservation(String st) { 
		txObs.setText(StringsUtil.getString(st,"")); 
	}

	/**
	 * Of these callbacks, this panel itself calls only cartItemSelected.
	 */
	public interface CartPanelListener {
		public void cartUpdateDeliveryFee(int fee, OrderDeliveryTypeEnum deliveryType);
		public void setDiscount(Discount discount, int manualValue, String obs);		
		public void setPromocode(LoyaltyPromocode promocode);
		public void cartItemSelected(CartItemPanel item);
		public void updateTotals();
	}

	public CartPanelListener getListener() {
		return listener;
	}

	/**
	 * The mouse handler reads this field on each press, so a new listener also takes effect for
	 * rows that already exist.
	 */
	public void setListener(CartPanelListener listener) {
		this.listener = listener;
	}

}
