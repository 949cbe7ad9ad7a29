package com.selnolia.view2.customer.analitics.table;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.utils.OpImage;

import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Table of a customer's last orders: source icon, date and a "Repetir" cell that callers treat as
 * the copy-items click target.
 */
public class JTableLastOrders extends JTable {

	public JTableLastOrders() {
		setRowHeight(40);
		setRowMargin(2);
	}

	/**
	 * Replaces the model; setModel rebuilds the columns, so renderers and widths are reapplied on
	 * every call.
	 */
	public void setOrders(List<Order> orders) {
		TableModelLastOrders model = new TableModelLastOrders(orders);
		setModel(model);

		TableColumnModel modelColumn = getColumnModel();
		for (int i = 0; i < getColumnCount(); i++) {
			modelColumn.getColumn(i).setMinWidth(model.getColumnSize(i));
		}
		modelColumn.getColumn(TableModelLastOrders.COLUMN_SOURCE).setMaxWidth(40);
		modelColumn.getColumn(TableModelLastOrders.COLUMN_SOURCE).setCellRenderer(new RendererSource());
		modelColumn.getColumn(TableModelLastOrders.COLUMN_DATA).setCellRenderer(new Renderer());
		modelColumn.getColumn(TableModelLastOrders.COLUMN_REPEAT).setCellRenderer(new RendererRepeat());
	}

	public Order getSelectedOrder() {
		if (getSelectedRow() == -1) return null;

		return ((TableModelLastOrders) getModel()).getOrder(convertRowIndexToModel(getSelectedRow()));
	}

	/**
	 * Colours the text by row; selected rows keep the look-and-feel selection colour.
	 */
	class Renderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel lb = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (!isSelected)
				lb.setForeground(((TableModelLastOrders) getModel()).getRowColor(convertRowIndexToModel(row)));
			return lb;
		}
	}

	/**
	 * Shows only the icon of the order source; the value must be an OrderSourceEnum.
	 */
	class RendererSource extends DefaultTableCellRenderer {

		public RendererSource() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel lb = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			lb.setIcon(value == null ? null : OpImage.getInstance().getImageByOrderSource((OrderSourceEnum) value));
			lb.setText("");
			return lb;
		}
	}

	/**
	 * One button paints every repeat cell; the click itself is handled by the caller's mouse
	 * listener on the table.
	 */
	class RendererRepeat extends JButton implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setText("Repetir");
			return this;
		}
	}
}
