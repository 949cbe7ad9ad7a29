/*
 * Shows one product variation as a heading above a vertical list of the sub-items chosen for it.
 * Each item becomes an option row that carries the item and the variation as client properties and
 * gets the shared mouse listener. A press on a row's remove icon can therefore report both.
 */
package com.selnolia.view2.order.subitembuilder;

import com.selnolia.core.order.OrderItem;
import com.selnolia.core.product.ProductVariation;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SubItemVariationPanel extends JPanel  {
	
	private JLabel lbVariationName;
	private JPanel pnSelectedOptions;
	/**
	 * Shared listener handed to every option row, so it must be set before update builds them.
	 */
	private MouseListener mList;
	
	public SubItemVariationPanel(ProductVariation variation, List<OrderItem> list, MouseListener mList) {
		this.mList = mList;
		initUI();
		update(variation, list);
	}
	
	/**
	 * Adds one row per item after any rows already present; earlier rows are not removed, and only
	 * the heading text is replaced.
	 */
	public void update(ProductVariation variation, List<OrderItem> items) {
		this.lbVariationName.setText(variation.getName());
		items.forEach(item-> createSubItemPanel(item, variation));
	}
	
	private 	void createSubItemPanel(OrderItem item, ProductVariation variation)
	{
		SubItemVariationOptionPanel panel = new SubItemVariationOptionPanel(item);
		panel.addMouseListener(mList);
		panel.putClientProperty("value", item); 
		panel.putClientProperty("variation", variation); 
		getPnSelectedOptions().add(panel);
	}
	
	private void initUI() {
		this.setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));

		add(getLbVariationName(), BorderLayout.NORTH);
		add(getPnSelectedOptions(), BorderLayout.CENTER);
	}
	private JLabel getLbVariationName() {
		if (lbVariationName == null) {
			lbVariationName = new JLabel("");
			lbVariationName.setForeground(OpColor.BLUE2);
		}
		return lbVariationName;
	}
	private JPanel getPnSelectedOptions() {
		if (pnSelectedOptions == null) {
			pnSelectedOptions = new JPanel(new VerticalLayout());
			pnSelectedOptions.setOpaque(false);
		}
		return pnSelectedOptions;
	}
}
