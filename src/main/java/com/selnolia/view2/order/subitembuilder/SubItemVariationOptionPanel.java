/*
 * Draws one chosen sub-item as a row, with a remove icon on the left, the product name in the
 * middle and the price on the right. Mouse listeners and client properties given to the row are
 * passed on to the icon label. A handler therefore sees that label as the event source and finds
 * the sub-item data on it.
 */
package com.selnolia.view2.order.subitembuilder;

import com.selnolia.core.order.OrderItem;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SubItemVariationOptionPanel extends JPanel {
	
	private JLabel lbName;
	private JLabel lblX;
	private JLabel lbPrice;
	
	public SubItemVariationOptionPanel(OrderItem subItem) {
		initUI(); 
		this.lbName.setText(subItem.getProduct().getName());
		// The price shows only when it is above zero and the sub-item is not a flavor variation;
		// the text is set either way.
		this.lbPrice.setVisible(subItem.getPrice() > 0 && subItem.getType() != VariationType.FLAVOR.getValue());
		this.lbPrice.setText(DoubleUtil.toCurrency(subItem.getPrice()));
	}
	
	private void initUI() {
		this.setBackground(Color.WHITE);
		setPreferredSize(new Dimension(1, 35));
		setLayout(new BorderLayout(0, 0));

		add(getLbName(), BorderLayout.CENTER);
		add(getLblX(), BorderLayout.WEST);
		add(getLbPrice(), BorderLayout.EAST);
	}
	private JLabel getLbName() {
		if (lbName == null) {
			lbName = new JLabel("New label");
		}
		return lbName;
	}
	
	// Mouse listeners and client properties go to the remove icon label
	@Override
	public synchronized void addMouseListener(MouseListener l) { 
		getLblX().addMouseListener(l);
	}

	/**
	 * This String-key overload is picked for calls with a String key, so those properties land on
	 * the icon label rather than on this panel.
	 */
	public void putClientProperty(String key, Object value) { 
		getLblX().putClientProperty(key, value);
	}
	private JLabel getLbPrice() {
		if (lbPrice == null) {
			lbPrice = new JLabel("");
			lbPrice.setHorizontalAlignment(SwingConstants.RIGHT);
			lbPrice.setForeground(OpColor.BLUE2);
			lbPrice.setFont(lbPrice.getFont().deriveFont(Font.BOLD).deriveFont(16));
		}
		return lbPrice;
	}
	private JLabel getLblX() {
		if (lblX == null) {
			lblX = new JLabel(" ");
			lblX.setIcon(OpImage.getInstance().getImageResource("/images/remove-15.png")); 
		}
		return lblX;
	}
}
