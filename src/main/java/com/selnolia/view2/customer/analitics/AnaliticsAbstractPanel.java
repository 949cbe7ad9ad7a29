/*
 * Base panel for analytics views: the constructor adds a white BorderLayout center panel that
 * subclasses fill through pnCenter, and showMessage swaps its content for one centered label.
 */
package com.selnolia.view2.customer.analitics;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class AnaliticsAbstractPanel extends JPanel {

  
	protected JPanel pnCenter;

	public abstract void update();
	public abstract void clear();

	public AnaliticsAbstractPanel() {
		initUI();

	}

	private void initUI() {
		setLayout(new BorderLayout());
		add(getPnCenter(), BorderLayout.CENTER);
	
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());;
			pnCenter.setBackground(Color.WHITE);
		}
		return pnCenter;
	}

	public void showMessage(String message) {
		pnCenter.removeAll();
		JLabel lb = new JLabel(message);
		lb.setVerticalAlignment(SwingConstants.CENTER);
		lb.setHorizontalAlignment(SwingConstants.CENTER);
		pnCenter.add(lb, BorderLayout.CENTER);
		// Refreshes the center panel so the removed content disappears and the label appears.
		pnCenter.updateUI();

	}

}
