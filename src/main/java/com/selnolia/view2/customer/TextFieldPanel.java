/*
 * Wraps a caller-supplied text field in a white panel with an etched border and a small grey title
 * above the field; clicking the title moves focus into the field.
 */
package com.selnolia.view2.customer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextFieldPanel extends JPanel {

	private JLabel lbTitulo;
	private JTextField txValue;
	
	
	public TextFieldPanel(String titulo, JTextField tx) {
		super();						
		this.txValue = tx;
		// The field's own border is removed so the panel's etched border frames the title and the
		// field together.
		txValue.setBorder(null);
		// getLbTitulo creates the label lazily, so the title set here and the label added in
		// initUI are the same instance.
		this.getLbTitulo().setText(titulo);
		this.initUI(tx);
	}
	
	private void initUI(JTextField tx) {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createEtchedBorder());			
		add(getLbTitulo(), BorderLayout.NORTH);
		add(tx, BorderLayout.CENTER);
	}

	public void setTitle(String title) {
		this.getLbTitulo().setText(title);
	}
	private JTextField getTxValue() {
		return txValue;		
	}

	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("");
			lbTitulo.setForeground(Color.DARK_GRAY);
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(11f));
			lbTitulo.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {				
					// Makes a click anywhere on the title act like a click into the input.
					getTxValue().requestFocus();
			
				}
			});
		}
		return lbTitulo;
	}

}
