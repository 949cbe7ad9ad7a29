/*
 * Paints every OrderSourceEnum entry of a JList with this one reused label, taking the icon from
 * OpImage and the text from the enum's description, with a light grey rule under each row.
 */
package com.selnolia.view2.order;

import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.utils.OpImage;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Sales channel row of the source picker: the channel icon beside its description, unselected
 * rows striped.
 */
public class SourceListRenderer extends JLabel implements ListCellRenderer<OrderSourceEnum> {

	private Color background = new Color(242, 242, 242);
	/**
	 * Read once when the renderer is built, so a later look-and-feel change does not reach this
	 * value.
	 */
	private Color defaultBackground = (Color) UIManager.get("List.background");

	public SourceListRenderer() {
		// Without opacity the label would not paint the per-row background colours set below.
		setOpaque(true);
		setIconTextGap(10);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends OrderSourceEnum> list, OrderSourceEnum value, int index,
			boolean isSelected, boolean cellHasFocus) {
		setIcon(OpImage.getInstance().getImageByOrderSource(value));
		setText(value.getDescription());
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			// Even indexes (0, 2, 4…) get the light grey and odd ones the list's default, so the
			// first row is grey.
			setBackground(index % 2 == 0 ? background : defaultBackground);
			setForeground(list.getForeground());
		}
		return this;
	}
}
