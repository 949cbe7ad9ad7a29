/*
 * Base class for configuration panels. It lays out a BorderLayout panel with a title label in the
 * NORTH area, built on first use. Subclasses give the label its text through setTitle and
 * implement confirm to store what the user entered.
 */
package com.selnolia.view2.configs;

import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public abstract class AbstractConfigPanel extends JPanel {

	private JLabel lbTitulo;

	public AbstractConfigPanel() {
		setLayout(new BorderLayout(0, 0));
		add(getLbTitulo(), BorderLayout.NORTH);
	}

	public void setTitle(String value){
		this.getLbTitulo().setText(value);
	}

	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("");
			lbTitulo.setBorder(new MatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			lbTitulo.setPreferredSize(new Dimension(1, 30));
			lbTitulo.setBackground(Color.WHITE);
			lbTitulo.setOpaque(true);
			lbTitulo.setFont(getFont().deriveFont(16));
			lbTitulo.setForeground(OpColor.BLUE);
			// The label starts hidden, and setTitle changes only its text, not its visibility.
			lbTitulo.setVisible(false);
		}
		return lbTitulo;
	}

	public abstract void confirm();

}
