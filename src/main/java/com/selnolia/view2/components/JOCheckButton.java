/*
 * Draws a toggle tile: a centred label on a panel whose press flips the checked state. setChecked
 * stores the state and update picks the colours, then paintComponent draws a frame, fills it with
 * the stored background and, when checked, adds a shaded rim. setBackground is overridden to store
 * the colour for paintComponent instead of passing it to the panel.
 */
package com.selnolia.view2.components;

import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class JOCheckButton extends JPanel {
	
	private boolean checked;
	private Color bg;
	private JLabel lb;
	private Color bgChecked;
	
	public JOCheckButton(String text) {
		setLayout(new BorderLayout());
		add(getLb());
		bgChecked = OpColor.BLUE2;
		initEvents();
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		getLb().setText(text);
	}

	private JLabel getLb() {
		if(lb == null) {
			lb = new JLabel();
			lb.setHorizontalAlignment(JLabel.CENTER);
		}
		return lb;
	}

	/**
	 * Font calls are forwarded to the inner label, which draws the text.
	 */
	public void setFont(java.awt.Font f) {
		getLb().setFont(f);;
	};
	
	public Font getFont() {
		return getLb().getFont();
	};
	
	private void initEvents() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				setChecked(!isChecked());
			}
		});
	}
	
	/**
	 * Checked uses bgChecked with white text; unchecked uses the look-and-feel "control" colour
	 * and the default label foreground.
	 */
	public void update() {
		if(isChecked()) {
			setBackground(bgChecked);
			getLb().setForeground(Color.WHITE);			
		}else {
			setBackground(UIManager.getColor("control"));
			getLb().setForeground(UIManager.getColor("Label.foreground"));			
		}
		repaint();
	}
	@Override
	public void setBackground(Color bg) {
		this.bg = bg;
	}
	
	/**
	 * Takes effect on the next update, i.e. the next press or setChecked call.
	 */
	public void setBackgroundChecked(Color bgChecked) {
		this.bgChecked = bgChecked;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int shade = 50;
		int topOpacity = 80;
		int pixels = 4;

		g.setColor(new Color(220, 220, 220));
		// Light grey outline inset 3 pixels; the fill below starts at 4 so it sits inside the
		// outline.
		g.drawRect(3, 3, getWidth() - 6, getHeight() - 6);

		g.setColor(bg);
		g.fillRect(4, 4, getWidth() - 8, getHeight() - 8);

		if (checked) {
			// Four rectangles from the outer edge inwards; alpha is 80 / 4 * i, giving 0, 20, 40
			// and 60, so the rim darkens towards the inside.
			for (int i = 0; i < pixels; i++) {
				g.setColor(new Color(shade, shade, shade, topOpacity / pixels * i));
				g.drawRect(i, i, getWidth() - (i * 2 + 1), getHeight() - (i * 2 + 1));
			}
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		update();
	}

	/**
	 * Demo with one customised tile and one default tile.
	 */
	public static void main(String[] args) {
		JPanel pn = new JPanel();
		pn.setPreferredSize(new Dimension(400, 400));

		JOCheckButton hover = new JOCheckButton("teste 1");
		hover.setFont(hover.getFont().deriveFont(Font.PLAIN, 22));
		hover.setPreferredSize(new Dimension(122, 30));
		hover.setBackgroundChecked(OpColor.ORANGE);
		pn.add(hover);
		
		hover = new JOCheckButton("teste 2");
		pn.add(hover);
		
		
		JOFrame.getInstance().show(pn);
		
	}



}
