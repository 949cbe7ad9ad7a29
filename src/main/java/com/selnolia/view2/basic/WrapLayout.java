package com.selnolia.view2.basic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * FlowLayout whose preferred size wraps the rows to the width available, so a panel inside a
 * scroll pane or a BorderLayout grows downwards instead of sideways. The width is the viewport's
 * when the container is a scroll pane view, otherwise that of the nearest sized ancestor.
 */
public class WrapLayout extends FlowLayout {

	private Dimension lastPreferred;

	public WrapLayout(int align) {
		super(align);
	}

	public WrapLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		Dimension d = layoutSize(target, true);
		lastPreferred = d;
		return d;
	}

	/**
	 * The size reported before the container had its final width may be wrong; once laid out
	 * with that width, a differing preferred size asks the parents for a new layout.
	 */
	@Override
	public void layoutContainer(Container target) {
		super.layoutContainer(target);
		Dimension now = layoutSize(target, true);
		if (lastPreferred != null && !now.equals(lastPreferred) && target instanceof JComponent) {
			lastPreferred = now;
			SwingUtilities.invokeLater(() -> ((JComponent) target).revalidate());
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			int availableWidth = availableWidth(target);
			Insets in = target.getInsets();
			int hgap = getHgap();
			int vgap = getVgap();
			// room for the components of one row, FlowLayout keeping hgap at both ends
			int maxRowWidth = availableWidth - in.left - in.right - hgap * 2;

			int width = 0;
			int height = 0;
			int rowWidth = 0;
			int rowHeight = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if (rowWidth > 0 && rowWidth + hgap + d.width > maxRowWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight + vgap;
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? hgap : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;
			return new Dimension(width + in.left + in.right + hgap * 2, height + in.top + in.bottom + vgap * 2);
		}
	}

	private int availableWidth(Container target) {
		if (target.getParent() instanceof JViewport) {
			int w = target.getParent().getWidth();
			if (w > 0) {
				return w;
			}
		}
		Container c = target;
		while (c != null) {
			if (c.getWidth() > 0) {
				return c.getWidth();
			}
			c = c.getParent();
		}
		return Integer.MAX_VALUE;
	}
}
