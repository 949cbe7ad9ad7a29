/*
 * Implements LayoutManager with no per-component state, so adding or removing children needs no
 * notice and both callbacks are empty. The size methods and layoutContainer walk the current
 * children under the AWT tree lock on each call and skip invisible ones. They use only preferred
 * or minimum heights plus gaps. A child's maximum size is never consulted.
 */
package com.selnolia.view2.basic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children top to bottom in add order, each at its preferred height and
 * vgap apart, with hgap on the left and right. With hfill (the default) every child takes the
 * full inner width; with vfill the last child takes the height left over. Constraints given to
 * add are ignored.
 */
public class VerticalLayout implements LayoutManager {

	/**
	 * Alignment is consulted only when vfill is off. Any value other than MIDDLE or BOTTOM places
	 * the children as TOP does.
	 */
	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;

	private int align;
	private int hgap;
	private int vgap;
	private boolean hfill;
	private boolean vfill;

	public VerticalLayout() {
		this(TOP, 5, 5, true, false);
	}

	public VerticalLayout(int vgap) {
		this(TOP, 5, vgap, true, false);
	}

	public VerticalLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
		this.hfill = hfill;
		this.vfill = vfill;
	}

	public int getHgap() {
		return hgap;
	}

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	public int getVgap() {
		return vgap;
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	/**
	 * Example: visible children of heights 20 and 30 with vgap 5 give a height of 55 plus the
	 * insets. The width is the widest child plus the insets plus hgap on each side.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			int visible = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height;
				visible++;
			}
			if (visible > 1) {
				height += (visible - 1) * vgap;
			}
			Insets in = parent.getInsets();
			return new Dimension(width + in.left + in.right + 2 * hgap, height + in.top + in.bottom);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			// The width is clamped at zero. The height is not, but a negative value only makes
			// extra 0 below.
			int innerWidth = Math.max(0, parent.getWidth() - in.left - in.right - 2 * hgap);
			int innerHeight = parent.getHeight() - in.top - in.bottom;

			Component last = null;
			int used = 0;
			int visible = 0;
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					used += c.getPreferredSize().height;
					visible++;
					last = c;
				}
			}
			if (visible > 1) {
				used += (visible - 1) * vgap;
			}
			// When the children need more height than there is room for, extra is 0, so nothing
			// shrinks and the lower children run past the bottom edge.
			int extra = Math.max(0, innerHeight - used);

			int y = in.top;
			if (!vfill) {
				if (align == MIDDLE) {
					// Integer division: an extra of 11 moves the stack down 5 pixels.
					y += extra / 2;
				} else if (align == BOTTOM) {
					y += extra;
				}
			}
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				// Without hfill, a child keeps its preferred width but is cut to the inner width.
				int w = hfill ? innerWidth : Math.min(d.width, innerWidth);
				int h = d.height;
				// Only the last visible child is stretched. With vfill the stack also starts at
				// the top inset whatever the alignment.
				if (vfill && c == last) {
					h += extra;
				}
				c.setBounds(in.left + hgap, y, w, h);
				y += h + vgap;
			}
		}
	}
}
