package com.selnolia.view2.configs.printing;

import com.selnolia.core.utils.OpImage;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Delete column of the printing table: a remove icon in every row. The cell has no value; the
 * removal is done by ConfigPrinterView's mouse listener.
 */
public class DeleteCellRenderer extends DefaultTableCellRenderer {

	public DeleteCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel lb = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		lb.setIcon(OpImage.getInstance().getImageResource("/images/remove-30.png"));
		lb.setText("");
		lb.setToolTipText("Excluir");
		return lb;
	}
}
