/*
 * Side panel that shows the product being built, its chosen sub-items grouped by variation, its
 * total and a confirm bar. updateItem clears the list and rebuilds it from a map of variation to
 * sub-items, ordering the variations by position. A press on a sub-item's remove icon reaches the
 * shared mouse listener. That listener reads the item and variation off the icon label and asks
 * the owner to remove the sub-item. Confirm and cancel from the button bar are passed straight to
 * the owner.
 */
package com.selnolia.view2.order.subitembuilder;

import com.selnolia.core.order.OrderItem;
import com.selnolia.core.product.ProductVariation;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class SubItemsPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener  {


	/**
	 * Implemented by the owner of this panel, which performs removal, confirmation and
	 * cancellation; the panel itself changes no order data.
	 */
	public interface OrderItemComplexPanelListener {
		void removeSubItem(OrderItem subItem, ProductVariation variation);
		void confirmOrderItem();
		void cancelOrderItemComplex();
	}
	
	
	private JLabel lblItemTotal;
	private JPanel pnItens;

	private MouseListener mList  = new MouseAdapter() {

		@Override
		public void mousePressed(MouseEvent e) {

			// Only icon labels carry the value and variation properties. Presses on a variation
			// panel, which also gets this listener, arrive with a JPanel source and are ignored.
			if (e.getSource() instanceof JLabel) {
				listener.removeSubItem((OrderItem)(((JLabel)e.getSource()).getClientProperty("value")), (ProductVariation)(((JLabel)e.getSource()).getClientProperty("variation")));
			}
		}
	};

	private OrderItemComplexPanelListener listener;

	private JOConfirmPanel pnButtons;

	private JPanel panel_1;

	private JLabel lbName;

	private JLabel lbPrice;

	private JPanel pnOrdemItem;

	private JScrollPane scItems;

	public SubItemsPanel(OrderItemComplexPanelListener listener) {
		this.listener = listener;
		initUI();
	}

	public void updateItem(OrderItem itemEdited, Map<ProductVariation, List<OrderItem>> subItemsByVariation) {
		// Everything is cleared first, so a null map leaves an empty list, an empty name and a
		// total of zero.
		pnItens.removeAll();
		getLblItemTotal().setText(DoubleUtil.toString(0));
		getLbNameProduct().setText("");
		getLbPrice().setText("");
		
		if (subItemsByVariation == null) {
			pnItens.updateUI();
			return;
		} 
		
		// The layout is set here rather than in getPnItens, so the list gets its vertical layout
		// only once a map arrives.
		pnItens.setLayout(new VerticalLayout());

		List<ProductVariation> variations = new ArrayList<>(subItemsByVariation.keySet());
		// Sorts in ascending order of position: variations at positions 3, 1 and 2 are shown in
		// the order 1, 2, 3.
		variations = variations.stream().sorted((o1,o2)->o1.getPosition()-o2.getPosition()).collect(Collectors.toList());

		for ( ProductVariation variation : variations) { 
			SubItemVariationPanel p = new SubItemVariationPanel( variation, subItemsByVariation.get(variation), mList);
			p.addMouseListener(mList); 
			pnItens.add(p);  
		}

		getLbNameProduct().setText( itemEdited.getProduct().getName());
		// The base price shows only when it is above zero; the total below always uses the item
		// subtotal.
		if (itemEdited.getProduct().getPrice() > 0)
			getLbPrice().setText( DoubleUtil.toCurrency(itemEdited.getProduct().getPrice()));
		 
		getLblItemTotal().setText(DoubleUtil.toCurrency(itemEdited.getSubTotal()));
 		
		updateUI();
	}

	public void addItem(OrderItem subItem) {
	}

	@Override
	public void confirm() {
		listener.confirmOrderItem();		
	}

	@Override
	public void cancel() {
		listener.cancelOrderItemComplex();	
	}

	private void initUI() {
		setPreferredSize(new Dimension(250, 1));
		setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.LIGHT_GRAY));
		setLayout(new BorderLayout(0, 0));
		setBackground(Color.WHITE);

		// Order matters: building the header creates lbPrice, and getLblItemTotal copies its font
		// when panel_1 is built afterwards.
		add(gwtPnOrderItem(), BorderLayout.NORTH);  
		add(getScItems(), BorderLayout.CENTER); 
		add(getPanel_1(), BorderLayout.SOUTH); 
	}

	private JLabel getLbNameProduct() {
		if (lbName == null) {
			lbName = new JLabel("New label");
		}
		return lbName;
	}
	private JLabel getLbPrice() {
		if (lbPrice == null) {
			lbPrice = new JLabel("");
			lbPrice.setHorizontalAlignment(SwingConstants.RIGHT);
			lbPrice.setForeground(OpColor.BLUE2);
			lbPrice.setFont(lbPrice.getFont().deriveFont(Font.BOLD).deriveFont(14F));
		}
		return lbPrice;
	}
	private JPanel gwtPnOrderItem() {
		if (pnOrdemItem == null) {
			pnOrdemItem = new JPanel(new BorderLayout());
			pnOrdemItem.setOpaque(false);
			pnOrdemItem.add(getLbNameProduct(), BorderLayout.CENTER);
			pnOrdemItem.add(getLbPrice(), BorderLayout.EAST);
		}
		return pnOrdemItem;
	}
	private JLabel getLblItemTotal() {
		if (lblItemTotal == null) {
			lblItemTotal = new JLabel("R$ 0,00");
			lblItemTotal.setPreferredSize(new Dimension(0, 30));
			lblItemTotal.setHorizontalAlignment(SwingConstants.CENTER);
			lblItemTotal.setHorizontalAlignment(SwingConstants.CENTER);
			lblItemTotal.setBackground(OpColor.BLUE2);
			lblItemTotal.setForeground(Color.WHITE);
			lblItemTotal.setOpaque(true);
			// Depends on lbPrice already existing; see the order of steps in initUI.
			lblItemTotal.setFont(lbPrice.getFont().deriveFont(Font.PLAIN).deriveFont(16F));
		}
		return lblItemTotal;
	}
	private JPanel getPnItens() {
		if (pnItens == null) {
			pnItens = new JPanel();
			pnItens.setOpaque(false); 
		}
		return pnItens;
	}
	private JScrollPane getScItems() {
		if (scItems == null) {
			scItems = new JScrollPane();
			// pnItens is created here inside the scroll pane, and updateItem uses the field
			// directly, so initUI must run first.
			scItems.setViewportView(getPnItens());
			scItems.setBorder(null);
		}
		return scItems;
	}
	private JOConfirmPanel getPnButtons() {
		if (pnButtons == null) {
			pnButtons = new JOConfirmPanel(this);
			pnButtons.setTextConfirm("Adicionar ao carrinho");
			pnButtons.setTextCancel("Cancelar"); 
			pnButtons.setPreferredSize(new Dimension(1, 40));
		}
		return pnButtons;
	}
	
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setLayout(new BorderLayout(0, 0));
			panel_1.add(getPnButtons(), BorderLayout.CENTER);
			panel_1.add(getLblItemTotal(), BorderLayout.NORTH);
		}
		return panel_1;
	}
}
