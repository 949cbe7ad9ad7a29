/*
 * Renders one order item as a wrapped description with a price X quantity = total line below it
 * and an optional action button on the right. The containing panel decides which action appears:
 * setVisibleEdit puts the minus button in the east slot, setVisibleTransfer puts the transfer
 * button there, and a later call replaces the earlier one. Both buttons share one mouse listener
 * that dispatches on the event source and reports to the ItemEditListener, which must be set
 * before either button is pressed.
 */
package com.selnolia.view2.tables.items;

import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderTextUtil;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ItemPanel extends JPanel {
	private OrderItem item;
	private JPanel pnSouth;
	private JLabel lblProductPrice;
	private JLabel lblQtd;
	private JLabel lblTotal;
	private JTextArea txItem;
	private JLabel lblNewLabel;
	private JLabel label;
	private JOButtonHover btnMinus;
	/**
	 * Shared by both buttons. The source comparison decides whether a press decrements the
	 * quantity or hands the item to listener.transferItem.
	 */
	private MouseListener mList = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			if(e.getSource()==btnMinus){
				minus();
			}else if(e.getSource()==btnTransfer){
				listener.transferItem(item);
			}
		}
	};
	/**
	 * Working copy of the quantity during minus(). It drives the quantity label even when the
	 * change is cancelled and the item keeps its old value.
	 */
	private double editedQuantity;
	private ItemEditListener listener;
	private JOButtonHover btnTransfer;
	private JPanel pnEast;

	/**
	 * Create the panel.
	 */
	public ItemPanel(OrderItem item) {
		this.item = item;
		initUI();
		update();
	}
	/**
	 * The minus button is shown only when a listener is present, so a null listener hides the
	 * decrement action.
	 */
	public void setEditListener(ItemEditListener listener) {
		this.listener = listener;
		getBtnMinus().setVisible(listener!=null);
	}
	/**
	 * Decrements by one from the item's current quantity. Above zero, the item is updated in place
	 * and passed to updateItem, e.g. 3 becomes 2. At zero or below, e.g. 1 becomes 0 or 0.5
	 * becomes -0.5, the user is asked to confirm. Yes calls removeItem without touching the item's
	 * quantity; no restores the working value, so the label shows the old quantity again.
	 */
	private void minus(){
		editedQuantity = item.getQuantity();
		editedQuantity--;
		if(editedQuantity<=0){
			if(JOMessageDialog.showMessageQuestion("Deseja remover o item do carrinho?")){
				lblQtd.setText(DoubleUtil.toString(editedQuantity));
				listener.removeItem(item);
			}else{
				editedQuantity = item.getQuantity();
			}
		}else{
			item.setQuantity(editedQuantity);
			listener.updateItem(item);
		}
		lblQtd.setText(DoubleUtil.toString(editedQuantity));
	}
	public OrderItem getItem() {
		return item;
	}
	/**
	 * Called once from the constructor after initUI, which must run first because these fields are
	 * only created there. Price and total are both read from the item rather than computed here.
	 */
	private void update(){
		txItem.setText(OrderTextUtil.getTextItem(item,true));
		lblQtd.setText(DoubleUtil.toString(item.getQuantity()));
		lblProductPrice.setText(new StringBuilder("R$").append(DoubleUtil.toString(item.getPrice())).toString());
		lblTotal.setText( new StringBuilder("R$").append(DoubleUtil.toString(item.getTotal())).toString() );
	}
	private void initUI() {
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		add(getPnEast(), BorderLayout.EAST);
		add(getPnSouth(), BorderLayout.SOUTH);
		add(getTxItem(), BorderLayout.CENTER);
	}
	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			pnSouth.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(210, 210, 210)));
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
	private JPanel getPnEast() {
		if (pnEast == null) {
			pnEast = new JPanel(new BorderLayout());
			pnEast.setBackground(Color.WHITE);
		}
		return pnEast;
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
			txItem = new JTextArea();
			txItem.setFont(getFont().deriveFont(14));
			txItem.setEditable(false);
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
	public interface ItemEditListener{
		public boolean removeItem(OrderItem item);
		public boolean updateItem(OrderItem item);
		public boolean transferItem(OrderItem item);
	}
	private JOButtonHover getBtnMinus() {
		if (btnMinus == null) {
			btnMinus = new JOButtonHover("");
			btnMinus.setIcon(OpImage.getInstance().getImageResource("/images/minus-30.png"));
			btnMinus.setPreferredSize(new Dimension(60, 40));
			btnMinus.addMouseListener(mList);
		}
		return btnMinus;
	}
	private JOButtonHover getBtnTransfer() {
		if (btnTransfer == null) {
			btnTransfer = new JOButtonHover("");
			btnTransfer.setIcon(OpImage.getInstance().getImageResource("/images/arrow-right-30.png"));
			btnTransfer.setPreferredSize(new Dimension(60, 40));
			btnTransfer.addMouseListener(mList);
		}
		return btnTransfer;
	}
	/**
	 * Only a true flag changes anything: the east slot is cleared and the minus button placed
	 * there, so passing false leaves whatever button was already shown.
	 */
	public void setVisibleEdit(boolean editConfig) {
		if(editConfig){
			pnEast.removeAll();
			pnEast.add(getBtnMinus(), BorderLayout.CENTER);
		}
	}
	public void setVisibleTransfer(boolean transferConfig) {
		if(transferConfig){
			pnEast.removeAll();
			pnEast.add(getBtnTransfer(), BorderLayout.CENTER);
		}
	}
}
