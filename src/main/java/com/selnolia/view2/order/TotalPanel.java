/*
 * One-row total line with a description label on the left and a value label on the right. setValue
 * writes the symbol prefix, the formatted number and a trailing space. setSymbol affects only
 * later setValue calls.
 */
package com.selnolia.view2.order;

import com.selnolia.core.utils.math.DoubleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TotalPanel extends JPanel {
	private JLabel lbDesc;
	private JLabel lbTotalProducts;
	/**
	 * Default prefix; replace it with setSymbol before setValue.
	 */
	private String symbol = "(=) ";



	public TotalPanel(){
		initUI();
	}

	/**
	 * Colors the two labels instead of the panel. It goes through the lazy getters, so the labels
	 * are created first if needed.
	 */
	@Override
	public void setForeground(Color fg) {
		getLblNewLabel().setForeground(fg);
		getLbTotalProducts().setForeground(fg);
	}

	public void setDescription(String description){
		lbDesc.setText(description);
	}

	public void setSymbol(String symbol){
		this.symbol = symbol;
	}

	/**
	 * The int is formatted by DoubleUtil.toString; with the default symbol, 150 shows as "(=) "
	 * plus the formatted number and a space.
	 */
	public void setValue(int value){
		lbTotalProducts.setText(symbol+DoubleUtil.toString(value)+" ");
	}

	private void initUI(){
		this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout(0, 0));
		this.setPreferredSize(new Dimension(10,30));
		add(getLblNewLabel(), BorderLayout.WEST);
		add(getLbTotalProducts(), BorderLayout.EAST);
	}
	private JLabel getLblNewLabel() {
		if (lbDesc == null) {
			lbDesc = new JLabel("Total do Serviço:");
			// Both labels derive a 14-point font from the panel's font, plain for the description
			// and bold for the value.
			lbDesc.setFont(getFont().deriveFont(Font.PLAIN, 14F));
		}
		return lbDesc;
	}
	private JLabel getLbTotalProducts() {
		if (lbTotalProducts == null) {
			lbTotalProducts = new JLabel("");
			lbTotalProducts.setFont(getFont().deriveFont(Font.BOLD, 14F));
		}
		return lbTotalProducts;
	}
}
