/*
 * Lets the user pick how many units of an order item to transfer, stepping a read-only number
 * field between 1 and the item's quantity. setItem loads the item and seeds both the field and
 * editedQuantity with its quantity. Each plus or minus press reads the field, adjusts it by one,
 * clamps the result and writes it back. The confirm bar's confirm and cancel record the choice in
 * the confirm flag and hide the enclosing window, after which the caller reads isConfirm and
 * getValue.
 */
package com.selnolia.view2.tables.items.transfer;

import com.selnolia.core.order.OrderItem;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class TransferQuantityPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	private JPanel panel;
	private JOButtonHover btnPlus;
	private JOTextFieldNumber txQtd;
	private JOButtonHover btnMinus;
	private JPanel pnQuantity;
	private JOConfirmPanel aproveBar;
	private OrderItem orderItem;
	/**
	 * The chosen quantity; it starts at the item's quantity and changes only through plus and
	 * minus, because the field is not editable.
	 */
	private double editedQuantity;
	private boolean confirm;
	/**
	 * One listener serves both buttons and tells them apart by event source; it reacts on mouse
	 * press, not on click.
	 */
	private MouseListener mList = new MouseAdapter(){
		@Override
		public void mousePressed(MouseEvent e) {
			if(e.getSource() == btnMinus){
				minus();
			}else if(e.getSource() == btnPlus){
				plus();
			}
		}
	};
	private JLabel lblSelecioneAQuantidade;
	
	public TransferQuantityPanel() {
		initUI();
	}
	
	public void setItem(OrderItem orderItem) {
		this.orderItem = orderItem;
		this.editedQuantity = orderItem.getQuantity();
		updateView();
	}
	
	public void updateView(){		
		txQtd.setText(DoubleUtil.toString(orderItem.getQuantity()));		
		// Selection and focus are queued on the event thread so they run after the pending events,
		// once the panel is in place.
		SwingUtilities.invokeLater(()->{
			txQtd.selectAll();
			txQtd.requestFocus();
		});
	}
	
	public OrderItem getItem(){
		// Writes the field's value back into the item itself, so the caller's OrderItem is
		// changed.
		orderItem.setQuantity(txQtd.getValue());
		return orderItem;
	}
	
	@Override
	public void confirm() {
		confirm = true;
		// Hides the enclosing focus-cycle root, normally the dialog window, which lets the caller
		// go on and read the choice.
		getFocusCycleRootAncestor().setVisible(false);
	}
	
	public double getValue(){
		return editedQuantity;
	}
	
	@Override
	public void cancel() {
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}
	
	private void plus(){
		System.out.println("TransferQuantityPanel.plus()");
		// Starts from the field's value, not from editedQuantity. Example: item quantity 3 with
		// the field at 3 gives 4, which is clamped back to 3.
		editedQuantity = txQtd.getValue();
		editedQuantity += 1;
		
		// não permite inserir quantidade acima do solicitado
		if(editedQuantity > orderItem.getQuantity()){
			editedQuantity = orderItem.getQuantity();
		}

		txQtd.setText(DoubleUtil.toString(editedQuantity));
	}
	
	private void minus(){
		System.out.println("TransferQuantityPanel.minus()");
		editedQuantity = txQtd.getValue();
		editedQuantity -= 1;
		
		// não permite quantidade menor que 1
		if(editedQuantity <= 0){
			editedQuantity = 1;
		}

		txQtd.setText(DoubleUtil.toString(editedQuantity));
	}
	
	private void initUI(){
		setPreferredSize(new Dimension(250, 170));
		setLayout(new BorderLayout(0, 0));
		setBackground(Color.WHITE);
		add(getPanel(), BorderLayout.CENTER);
	}
	
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			panel.add(getPnQuantity(), BorderLayout.CENTER);
			panel.add(getConfirmBar(), BorderLayout.SOUTH);
			panel.add(getLblSelecioneAQuantidade(),BorderLayout.NORTH);
		}
		return panel;
	}
	private JOButtonHover getBtnPlus() {
		if (btnPlus == null) {
			btnPlus = new JOButtonHover("");
			btnPlus.setPreferredSize(new Dimension(60, 40));
			btnPlus.setIcon(OpImage.getInstance().getImageResource("/images/add-30.png"));
			btnPlus.addMouseListener(mList);
		}
		return btnPlus;
	}
	private JOTextFieldNumber getLblQtd() {
		if (txQtd == null) {
			txQtd = new JOTextFieldNumber();
			txQtd.setPreferredSize(new Dimension(80, 40));
			// Read-only, so the buttons are the only way to change the value and the bounds in
			// plus and minus always apply.
			txQtd.setEditable(false);
		}
		return txQtd;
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
	private JPanel getPnQuantity() {
		if (pnQuantity == null) {
			pnQuantity = new JPanel();
			pnQuantity.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			// A new JPanel uses FlowLayout by default, which makes this cast valid; the 30 px
			// vertical gap spaces the button row inside the etched box.
			FlowLayout flowLayout = (FlowLayout) pnQuantity.getLayout();
			flowLayout.setVgap(30);
			pnQuantity.add(getBtnPlus());
			pnQuantity.add(getLblQtd());
			pnQuantity.add(getBtnMinus());
		}
		return pnQuantity;
	}
	private JOConfirmPanel getConfirmBar() {
		if (aproveBar == null) {
			aproveBar = new JOConfirmPanel(this);
		}
		return aproveBar;
	}
	
	public boolean isConfirm(){
		return confirm;
	}
	private JLabel getLblSelecioneAQuantidade() {
		if (lblSelecioneAQuantidade == null) {
			lblSelecioneAQuantidade = new JLabel("Selecione a quantidade para transferir");
		}
		return lblSelecioneAQuantidade;
	}

	
}
