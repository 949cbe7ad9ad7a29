/*
 * Single-row panel showing one payment: its description on the left and its amount, formatted by
 * DoubleUtil.toString, right-aligned in an 80-pixel column. Each setValue stores the fields and
 * immediately rewrites both labels through update.
 */
package com.selnolia.view2.orderlist;

import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.utils.math.DoubleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OrderPaymentItemPanel extends JPanel {
	private JLabel lbName;
	private JLabel lbValue;
	private String description;
	private int value;
	private boolean advancePayment;
	private JLabel lbAdvancePay;
	public OrderPaymentItemPanel() {
		initUI();
	}
	public OrderPaymentItemPanel(String description, int value) {
		this();
			this.setValue(description, value);
	}
	public OrderPaymentItemPanel(OrderPayment payment) {
		this();
			// Name, amount and advance flag are copied when built, so later changes to the
			// OrderPayment are not shown unless setValue is called again.
			this.setValue(payment.getMethodName(), payment.getValue(), payment.isAdvancePayment());
	}
	
	public void setValue(String description, int value) {
		this.setValue(description, value, false);
	}
	public void setValue(String description, int value, boolean advancePayment) {
		this.description = description;
		this.value = value;
		this.advancePayment = advancePayment;
		this.update();
	}
	
	private void update() {
		
		String text = description;
		if  (advancePayment) {
			// The suffix is joined with no space, e.g. Dinheiro becomes Dinheiro(Pago adiantado).
			text = description + "(Pago adiantado)";			
		}
		this.lbName.setText(text);
		this.lbValue.setText(DoubleUtil.toString(value));
	}
	
	@Override
	public void setForeground(Color fg) {
		// Uses the lazy getters instead of the fields because Swing may call setForeground from
		// the JPanel constructor, before initUI has built the labels.
		getLbName().setForeground(fg);
		getLbValue().setForeground(fg);
	}
	private void initUI() {
		setPreferredSize(new Dimension(1, 20));
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		add(getLbValue(), BorderLayout.EAST);
		add(getLbName());
		
	}
	private JLabel getLbName() {
		if (lbName == null) {
			lbName = new JLabel("New label");
		}
		return lbName;
	}
	private JLabel getLbValue() {
		if (lbValue == null) {
			lbValue = new JLabel("R$ 100,00");
			lbValue.setHorizontalAlignment(SwingConstants.RIGHT);
			lbValue.setPreferredSize(new Dimension(80, 20));
		}
		return lbValue;
	}
}
