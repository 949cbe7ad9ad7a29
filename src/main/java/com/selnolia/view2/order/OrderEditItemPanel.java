/*
 * Swing panel that edits the quantity and observation of one order item. setItem stores the item
 * and fills the fields through updateView. For fractional products, when the local scale setting
 * is on, it also starts the BalancaController and copies each weight reading into the quantity
 * field. The plus and minus buttons share one mouse listener that steps the quantity by one. The
 * confirm bar calls confirm or cancel; each passes a result to the EditItemListener, hides the
 * enclosing focus-cycle root and stops the scale.
 */
package com.selnolia.view2.order;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderTextUtil;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.integrations.balanca.BalancaController;
import com.selnolia.integrations.balanca.Listener;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class OrderEditItemPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener {



	private JPanel panel;
	private JOButtonHover btnPlus;
	private JOTextFieldNumber txQtd;
	private JOButtonHover btnMinus;
	private JPanel panel_1;
	private JTextArea txObservation;

	private JOConfirmPanel aproveBar;
	private OrderItem orderItem;
	/**
	 * Working value for plus and minus, reloaded from the quantity field on every press.
	 */
	private double editedQuantity;
	private boolean confirm;
	/**
	 * Set to true by both confirm and cancel before the window is hidden.
	 */
	private boolean isCanClose;

	private EditItemListener listener;
	/**
	 * Shared by both buttons, picks the action by event source, and fires on mouse press rather
	 * than on a full click.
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
	private JTextArea txItemDescription;
	private JScrollPane scScroll;


	/**
	 * Components are built right away, but orderItem stays null until setItem, so updateView,
	 * getItem and the buttons need setItem called first.
	 */
	public OrderEditItemPanel(EditItemListener listener){
		this.listener = listener;
        initUI();

	}

    /**
     * Seta o item a ser editado
     * @param orderItem
     */
    public void setItem(OrderItem orderItem){
        this.orderItem = orderItem;
        updateView();
        // The scale is used only when the product is fractional and the local setting enables it.
        if(orderItem.getProduct().isFractional() && Pdv.getInstance().getSettingsLocalController().isBalancaEnabled()){
            try {
                BalancaController.getInstance().start();
                // Each call installs a new listener, and every reading overwrites whatever was
                // typed, using the three-decimal pattern.
                BalancaController.getInstance().setListener(new Listener() {
                    @Override
                    public void read(double value) {
                        txQtd.setText(DoubleUtil.toString(value, "0.000"));
                    }

                    @Override
                    public void event(String event) {

                    }
                });

            } catch (Exception e) {
                // A failed scale start is only printed, so the quantity can still be entered by
                // hand.
                e.printStackTrace();
            }
        }
    }

	/**
	 * Atualiza a view
	 */
	public void  updateView(){
        txItemDescription.setText(OrderTextUtil.getTextItem(orderItem, false));
		txQtd.setText(DoubleUtil.toString(orderItem.getQuantity()));
		txObservation.setText(orderItem.getObservation());
		// Selection and focus are queued to a later event-queue turn, so they run after the
		// current setup, leaving the quantity selected for overtyping.
		SwingUtilities.invokeLater(()->{
			txQtd.selectAll();
			txQtd.requestFocus();
		});
	}

	/**
	 * retorno o item com base nos edits
	 * @return
	 */
	public OrderItem getItem(){
		// Writes the field values back into the same OrderItem instance instead of making a new
		// one.
		orderItem.setQuantity(txQtd.getValue());
		orderItem.setObservation(txObservation.getText());
		return orderItem;
	}


	@Override
	public void confirm(){
		isCanClose = true;
		// The listener receives the edited item before the window is hidden.
		listener.confirm(getItem());
		this.getFocusCycleRootAncestor().setVisible(false);
        try {
            BalancaController.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void cancel() {
		isCanClose = true;
	    // Null tells the listener the edit was cancelled, through the same callback that confirm
	    // uses.
	    listener.confirm(null);
		this.getFocusCycleRootAncestor().setVisible(false);
        try {
            BalancaController.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	private void plus(){
	    // Items with a redeemed product cannot be increased; minus has no such check.
	    if(orderItem.isReedemProduct()){
	        JOMessageDialog.showMessage("Produto com resgate. A quantidade não pode ser incrementada.");
	        return;
        }

		// Starts from the field, not the item, so typed or weighed values step too: 2.5 becomes
		// 3.5.
		editedQuantity = txQtd.getValue();
		editedQuantity+=1;

		this.txQtd.setText(DoubleUtil.toString(editedQuantity));
	}
	private void minus(){
		editedQuantity = txQtd.getValue();
		editedQuantity-=1;
		// At zero or below the user is asked to remove the item. Yes writes the value (for example
		// 0 from 1) and confirms, so the listener gets the item with that quantity. No restores
		// the item's stored quantity, not the previous field value: stored 3, typed 1, minus gives
		// 0, declining shows 3.
		if(editedQuantity<=0){
			boolean check = JOMessageDialog.showMessageQuestion("<html>Deseja remover o item do carrinho?<br/>Se tiver algum desconto aplicado também será removido</html>");
			if(check){
				this.txQtd.setText(DoubleUtil.toString(editedQuantity));
				confirm();
			}else{
				editedQuantity = orderItem.getQuantity();
			}
		}

		// Runs on every path, including after confirm has hidden the window.
		this.txQtd.setText(DoubleUtil.toString(editedQuantity));

	}

	private void  initUI(){

		// The item description sits at the top and the quantity and observation editor fills the
		// rest.
		this.setPreferredSize(new Dimension(350, 300));
		this.setLayout(new BorderLayout(0, 0));
		this.setBackground(Color.WHITE);
		this.add(getPanel(), BorderLayout.CENTER);
		this.add(getScPane(), BorderLayout.NORTH);

	}

	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			// Quantity row at the top, observation text in the middle, confirm bar at the bottom.
			panel.add(getPanel_1(), BorderLayout.NORTH);
			panel.add(getTextArea(), BorderLayout.CENTER);
			panel.add(getAproveBar(), BorderLayout.SOUTH);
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
			txQtd.setPreferredSize(new Dimension(80,40));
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
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			// The panel's default flow layout places plus, quantity field and minus left to right.
			panel_1.add(getBtnPlus());
			panel_1.add(getLblQtd());
			panel_1.add(getBtnMinus());
		}
		return panel_1;
	}
	private JTextArea getTextArea() {
		if (txObservation == null) {
			txObservation = new JTextArea();
			txObservation.setWrapStyleWord(true);
			txObservation.setLineWrap(true);

		}
		return txObservation;
	}
	private JOConfirmPanel getAproveBar() {
		if (aproveBar == null) {
			// Passing this makes the bar's buttons call confirm and cancel above.
			aproveBar = new JOConfirmPanel(this);
		}
		return aproveBar;
	}
	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	private JTextArea getTextArea_1() {
		if (txItemDescription == null) {
			txItemDescription = new JTextArea();
			txItemDescription.setBorder(null);
			txItemDescription.setWrapStyleWord(true);
			txItemDescription.setLineWrap(true);
			// Read-only and word-wrapped, so only the quantity and observation can be edited.
			txItemDescription.setEditable(false);
		}
		return txItemDescription;
	}
	private JScrollPane getScPane() {
		if (scScroll == null) {
			scScroll = new JScrollPane();
			scScroll.setPreferredSize(new Dimension(100, 110));
			scScroll.setBorder(null);
			scScroll.setViewportView(getTextArea_1());
			// Horizontal scrolling is off, so the wrapped description fits the width.
			scScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return scScroll;
	}
}
