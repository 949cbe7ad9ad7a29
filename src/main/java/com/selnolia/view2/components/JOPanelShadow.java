/*
 * A JPanel that draws a raised soft-bevel border as a shadow-like edge. It also has a main method
 * that shows the panel with three labels in a frame, so the fonts can be checked by eye. The
 * constructor keeps its argument in pixels and sets the border.
 */
package com.selnolia.view2.components;

import com.selnolia.view2.basic.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class JOPanelShadow extends JPanel{
	private static final long serialVersionUID = 1L;
	public int pixels;
	private Color bg;

	public JOPanelShadow(int pix) {
		super();
		pixels = pix;
		// The highlight is light gray and the shadow is dark gray with alpha 100 of 255, so the
		// lower and right edges blend with whatever lies behind the panel.
		setBorder(BorderFactory.createSoftBevelBorder(SoftBevelBorder.RAISED, new Color(220,220,220),new Color(100,100,100,100  )));
	}
	
	/**
	 * Keeps the colour in bg and does not call the JPanel version, so the background that JPanel
	 * paints is left as it was.
	 */
	@Override
	public void setBackground(Color bg) {
		this.bg = bg;
	}
	
	
	public void test() {
		InputStream in = getClass().getResourceAsStream("/fonts/Roboto-Regular.ttf");
		GraphicsEnvironment ge;
		ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontNames = ge.getAvailableFontFamilyNames();
	}
	
	/**
	 * Builds the demo by hand: a 300x300 holder panel holds the 200x300 bordered panel, and both
	 * go into a new frame that is packed and shown.
	 */
	public static void main(String[] args) {
		JPanel pn = new JPanel();
		pn.setPreferredSize(new Dimension(300,300));
		
		JOPanelShadow pn2 = new JOPanelShadow(2);
		pn2.test();
		pn2.setLayout(new VerticalLayout());
		pn2.setPreferredSize(new Dimension(200,300));
		pn2.setBackground(Color.white);
		
		
		JLabel l = new JLabel("Teste de Fontta Grande");
		
		l.setFont(l.getFont().deriveFont(12));
		pn2.add(l, BorderLayout.CENTER);
		
		l = new JLabel("Teste de Fonte Grande");
		l.setFont(new Font("Sans Serif", Font.PLAIN, 12));
		pn2.add(l, BorderLayout.NORTH);
		
		
		l = new JLabel("Teste de Fonte Grande");
		l.setFont(new Font("Roboto", Font.PLAIN, 12));
		pn2.add(l, BorderLayout.NORTH);
		
		pn.add(pn2);
		
		JFrame f = new JFrame();
		f.getContentPane().add(pn);
		f.pack();
		f.setVisible(true);
	}

}
