/*
 * Shows one order item as a white panel: its text in the center, and unit price × quantity =
 * subtotal along the bottom. There is an optional edit icon on the right and a colored strip on
 * the left that marks selection. Widgets are created lazily by private getters that initUI wires
 * together. The constructor fills them from the item only when one is given; with no item, the
 * labels keep their initial texts. Mouse listeners given to the panel are also registered on the
 * text area. The text area re-dispatches its mouse events to the panel, so a click anywhere on the
 * item reaches the panel's listeners.
 */
package com.selnolia.view2.order;

import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderTextUtil;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CartItemPanel extends JPanel {

	private OrderItem item;

	private JPanel pnNorth;
	private JPanel pnSouth;
	private JLabel lblProductPrice;
	private JLabel lblQtd;
	private JLabel lblTotal;
	private JTextArea txItem;
	private JLabel lblNewLabel;
	private JLabel label;
	private JLabel lbEdit;
	private boolean selected;
	private JLabel lbSelected;

	public CartItemPanel() {
		this(null);
	}

	public CartItemPanel(OrderItem item) {
		this(item, null, false);
	}

	/**
	 * The listener is added before initUI. This works because addMouseListener calls getTxItem,
	 * which creates the text area on demand.
	 */
	public CartItemPanel(OrderItem item, MouseListener mouseListener, boolean showEdit) {
		this.item = item;
		if (mouseListener != null)
			addMouseListener(mouseListener);
		initUI();
		if (item != null)
			showEntity();
		getLbEdit().setVisible(showEdit);
	}

	public OrderItem getItem() {
		return item;
	}

	/**
	 * Only the left strip's color changes; the value is kept separately so isSelected can report
	 * it.
	 */
	public void setSelected(boolean b) {
		this.selected = b;
		lbSelected.setBackground(b ? OpColor.BLUE2 : Color.WHITE);

	}

	public boolean isSelected() {
		return selected;
	}

	private void showEntity() {

		// Prices are shown as "R$" plus the DoubleUtil text, for example a price of 2.5 with
		// quantity 3 reads as price, X, 3, =, subtotal.
		txItem.setText(OrderTextUtil.getTextItem(this.item, true));
		lblQtd.setText(DoubleUtil.toString(item.getQuantity()));
		lblProductPrice.setText("R$" + DoubleUtil.toString(item.getPrice()));
		lblTotal.setText("R$" + DoubleUtil.toString(item.getSubTotal()));

	}

	@Override
	public synchronized void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		getTxItem().addMouseListener(l);
	}

	private void initUI() {
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		add(getLbEdit(), BorderLayout.EAST);
		add(getPnSouth(), BorderLayout.SOUTH);
		add(getTxItem(), BorderLayout.CENTER);
		add(getLbSelected(), BorderLayout.WEST);
	}

	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			pnSouth.setOpaque(false);
			pnSouth.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			pnSouth.add(getLblProductPrice());
			pnSouth.add(getLblNewLabel());
			pnSouth.add(getLblQtd());
			pnSouth.add(getLabel());
			pnSouth.add(getLblTotal());
		}
		return pnSouth;
	}

	private JLabel getLblProductPrice() {
		if (lblProductPrice == null) {
			lblProductPrice = new JLabel("New label");
			lblProductPrice.setFont(getFont().deriveFont(Font.PLAIN, 12f));
		}
		return lblProductPrice;
	}

	private JLabel getLblQtd() {
		if (lblQtd == null) {
			lblQtd = new JLabel("New label");
			lblQtd.setFont(getFont().deriveFont(Font.BOLD, 14f));
		}
		return lblQtd;
	}

	private JLabel getLblTotal() {
		if (lblTotal == null) {
			lblTotal = new JLabel("New label");
			lblTotal.setFont(getFont().deriveFont(Font.BOLD, 14f));
		}
		return lblTotal;
	}

	private JTextArea getTxItem() {
		if (txItem == null) {
			// Forwards mouse events to the parent panel so clicks on the text select the item.
			txItem = new JTextArea() {

				@Override
				public void processMouseEvent(MouseEvent evt) {
					// The source is changed to the panel so listeners see the panel, not the text
					// area, as the clicked component.
					evt.setSource(getParent());
					getParent().dispatchEvent(evt);
				}
			};

			txItem.setFont(getFont().deriveFont(14));
			txItem.setEditable(false);
			txItem.setText("fdsfsd fsdf sdf sdfsd");
			txItem.setOpaque(false);
			txItem.setWrapStyleWord(true);
			txItem.setLineWrap(true);
			txItem.setBorder(null);
			txItem.setBackground(Color.WHITE);
		}
		return txItem;
	}

	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("X");
			lblNewLabel.setFont(getFont().deriveFont(Font.PLAIN, 12f));
		}
		return lblNewLabel;
	}

	private JLabel getLabel() {
		if (label == null) {
			label = new JLabel("=");
		}
		return label;
	}

	private JLabel getLbEdit() {
		if (lbEdit == null) {
			lbEdit = new JLabel("");
			lbEdit.setIcon(OpImage.getInstance().getImageResource("/images/edit-24.png"));
		}
		return lbEdit;
	}

	private JLabel getLbSelected() {
		if (lbSelected == null) {
			// Two spaces give the strip some width, and setting it opaque lets setSelected's
			// background color show.
			lbSelected = new JLabel("  ");
			lbSelected.setOpaque(true);
		}
		return lbSelected;
	}

}
