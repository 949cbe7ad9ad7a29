/*
 * Shows the service-tax line: a check label carrying the description on the left and the amount on
 * the right, with the checkbox hidden until setEditableTax(true).
 */
package com.selnolia.view2.tables.items;

import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.components.JOCheckLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TotalServicePanel extends JPanel {
	private JOCheckLabel lbDesc;
	private JLabel lbTotalProducts;

	/**
	 * Create the panel.
	 */
	public TotalServicePanel() {
		initUI();
	}
	/**
	 * Forwards the color to both child labels instead of the panel itself, creating them on first
	 * use if needed.
	 */
	@Override
	public void setForeground(Color fg) {
		getCkServiceTax().setForeground(fg);
		getLbTotalProducts().setForeground(fg);
	}
	public void setDescription(String description) {
		this.lbDesc.setText(description);
	}
	/**
	 * The check state follows the amount: any positive value checks it, and zero or less unchecks
	 * it. For example, 0 shows unchecked with '(+) ' before the formatted 0.
	 */
	public void setValue(int value) {
		this.getCkServiceTax().setChecked(value>0);
		this.lbTotalProducts.setText("(+) "+DoubleUtil.toString(value)+" ");
	}
	private void initUI() {
		this.setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(10, 30));
		this.add(getCkServiceTax(), BorderLayout.WEST);
		this.add(getLbTotalProducts(), BorderLayout.EAST);
	}
	public JOCheckLabel getCkServiceTax() {
		if (lbDesc == null) {
			lbDesc = new JOCheckLabel("");
			lbDesc.setVisibleCheck(false);
			lbDesc.setFont(getFont().deriveFont(Font.PLAIN,14f));
		}
		return lbDesc;
	}
	private JLabel getLbTotalProducts() {
		if (lbTotalProducts == null) {
			lbTotalProducts = new JLabel("");
			lbTotalProducts.setFont(getFont().deriveFont(Font.BOLD,14f));
		}
		return lbTotalProducts;
	}
	public void setEditableTax(boolean b) {
		this.getCkServiceTax().setVisibleCheck(b);
	}

}
