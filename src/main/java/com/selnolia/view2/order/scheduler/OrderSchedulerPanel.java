/*
 * Shows whether an order is scheduled and lets the user set or clear that schedule with one toggle
 * button. The button either clears the current date or opens the selection view in a dialog. Both
 * paths end in setValue, which stores the date, tells the listener, and switches the text, colour,
 * height and caption label between the scheduled and unscheduled looks. The listener is told on
 * every setValue call, including when the date is null.
 */
package com.selnolia.view2.order.scheduler;

import com.selnolia.view2.components.JODialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OrderSchedulerPanel extends JPanel {
	
	
	public interface OrderSchedulerListener {
		/**
		 * 
		 * @param scheduledDate if null, the order is removed from schedule
		 */
		void setScheduled(Date scheduledDate);
	}
	
	private static final long serialVersionUID = 1L;
	private JButton btScheduler;
	private JLabel lbScheduledDate;
	/**
	 * Current schedule, where null means unscheduled. The button handler reads it to choose
	 * between clearing the schedule and opening the dialog.
	 */
	private Date scheduledDate;
	private JLabel lblNewLabel;
	private JPanel pnBotao;
	private OrderSchedulerListener listener;
	
	public OrderSchedulerPanel(OrderSchedulerListener listener) {
		this.listener = listener;
		initUI(); 
	}
		 
	public void setValue(Date scheduledDate) {
		this.scheduledDate = scheduledDate;
		listener.setScheduled(scheduledDate);
		// The scheduled state grows the panel to 60 pixels high so the caption above the date
		// fits; the unscheduled state goes back to 40.
		if (scheduledDate != null ) {
			setPreferredSize(new Dimension(10, 60));
			btScheduler.setText("Remover agendamento");
			this.setBackground(Color.YELLOW);
			getLblNewLabel().setVisible(true);
			lbScheduledDate.setText( new SimpleDateFormat("HH:mm dd/MM/yy").format(scheduledDate) );
		} else {
			btScheduler.setText("Agendar pedido");
			lbScheduledDate.setText("");
			getLblNewLabel().setVisible(false);
			setPreferredSize(new Dimension(10, 40));
			this.setBackground(Color.WHITE);
		}

	}
 
	public void showSchedulerWindow() {
		OrderSchedulerSelectView orderSchedulerSelectView = new OrderSchedulerSelectView(); 
		JODialog.getInstance().show(orderSchedulerSelectView);  
		// getValue returns null unless the view was confirmed, so closing the dialog any other way
		// also clears the schedule and notifies the listener with null.
		this.setValue( orderSchedulerSelectView.getValue());
	}
	 
	private void initUI() {
		setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		
		this.setPreferredSize(new Dimension(10,40));
		this.setLayout(new BorderLayout(0, 0));
		
		add(getPnBotao(), BorderLayout.EAST); 
 		add(getLbDiscountSelected());
		add(getLblNewLabel(), BorderLayout.NORTH);
	}
	  
	
	
	private JButton getBtScheduler() {
		if (btScheduler == null) {
			btScheduler = new JButton("Agendar pedido");
			btScheduler.setFont(getFont().deriveFont(Font.PLAIN,14F));
			btScheduler.addActionListener(e-> {
				// Acts as a toggle: with a date set it clears it, otherwise it asks for a new one.
				if (scheduledDate != null) {
					scheduledDate = null;
					setValue(scheduledDate);
				} else {
					showSchedulerWindow(); 
				} 
			});
		}
		return btScheduler;
	}
	
	private JPanel getPnBotao() {
		if (pnBotao == null) {
			pnBotao = new JPanel();
			pnBotao.setOpaque(false);
			pnBotao.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			pnBotao.add(getBtScheduler());
		}
		return pnBotao;
	}
	
	private JLabel getLbDiscountSelected() {
		if (lbScheduledDate == null) {
			lbScheduledDate = new JLabel("");
			lbScheduledDate.setHorizontalAlignment(SwingConstants.LEFT);
			lbScheduledDate.setFont(lbScheduledDate.getFont().deriveFont(16F).deriveFont(Font.BOLD));
		}
		return lbScheduledDate;
	}
	
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Pedido Agendado para:");
			lblNewLabel.setVisible(false);
		}
		return lblNewLabel;
	}
	 
}
