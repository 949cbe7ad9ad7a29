/*
 * Replaces the basic scroll bar's arrow buttons and painting with its own. The base UI calls the
 * two button factories once when it is installed, and they read buttonsVisible then. A later
 * change has no effect until the UI is installed again. The track and thumb painters draw flat
 * shapes in three fixed greys.
 */
package com.selnolia.view2.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Flat scroll bar for touch screens: a plain track and a rounded thumb. The arrow buttons are
 * hidden unless setButtonsVisible(true) is called before the UI is installed.
 */
public class CustomScrollBarUI extends BasicScrollBarUI {

	private static final Color TRACK = new Color(235, 235, 235);
	private static final Color THUMB = new Color(170, 170, 170);
	private static final Color THUMB_DRAGGING = new Color(130, 130, 130);

	private boolean buttonsVisible = false;

	public void setButtonsVisible(boolean visible) {
		this.buttonsVisible = visible;
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return buttonsVisible ? super.createDecreaseButton(orientation) : createHiddenButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return buttonsVisible ? super.createIncreaseButton(orientation) : createHiddenButton();
	}

	/**
	 * A zero-sized JButton rather than null, so the base class can still attach its listeners
	 * while the track takes the full length.
	 */
	private JButton createHiddenButton() {
		JButton bt = new JButton();
		Dimension zero = new Dimension(0, 0);
		bt.setPreferredSize(zero);
		bt.setMinimumSize(zero);
		bt.setMaximumSize(zero);
		return bt;
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		g.setColor(TRACK);
		g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		// A disabled bar, or one with nothing to scroll, shows only the track.
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}
		// Works on a copy of the Graphics so the antialiasing hint and colour do not leak into
		// later painting. It is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(isDragging ? THUMB_DRAGGING : THUMB);
		// Half the thumb's smaller side, so a 12-pixel-wide thumb gets an arc of 6. The shape is
		// drawn 2 pixels in from every edge.
		int arc = Math.min(thumbBounds.width, thumbBounds.height) / 2;
		g2.fillRoundRect(thumbBounds.x + 2, thumbBounds.y + 2, thumbBounds.width - 4, thumbBounds.height - 4, arc, arc);
		g2.dispose();
	}
}
