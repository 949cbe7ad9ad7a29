/*
 * Extends the basic text field UI. It paints the field normally first and then, while the document
 * is empty, draws the hint over it in grey with the field's own font.
 */
package com.selnolia.view2.components;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

/**
 * Text field UI that paints a grey hint while the field is empty.
 */
public class JOTextFieldHintUI extends BasicTextFieldUI {

	private static final Color HINT_COLOR = Color.GRAY;

	private final String hint;

	public JOTextFieldHintUI(String hint) {
		this.hint = hint;
	}

	@Override
	protected void paintSafely(Graphics g) {
		super.paintSafely(g);
		JTextComponent c = getComponent();
		// A null hint turns the feature off. Focus is not checked, so the hint stays visible in an
		// empty focused field.
		if (hint == null || c.getDocument().getLength() > 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(HINT_COLOR);
		g2.setFont(c.getFont());
		FontMetrics fm = g2.getFontMetrics();
		Insets in = c.getInsets();
		int innerHeight = c.getHeight() - in.top - in.bottom;
		// Centres the text line vertically. Example: an inner height of 30, a font height of 16
		// and an ascent of 12 give a baseline at top + 7 + 12.
		int y = in.top + (innerHeight - fm.getHeight()) / 2 + fm.getAscent();
		g2.drawString(hint, in.left + 2, y);
		g2.dispose();
	}
}
