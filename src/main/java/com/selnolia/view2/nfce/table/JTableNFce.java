/*
 * Shows a list of orders and the state of their electronic invoices in a sortable table, with
 * action cells whose look depends on each order's invoice status. setOrders builds a fresh
 * TableModelNFce for each load and carries the user's sort order over from the previous sorter.
 * Because the columns are rebuilt, it then reapplies the widths and renderers. Callers reach the
 * Order behind the selected view row through getSelected and updateSelectRow, and these convert
 * view indexes to model indexes so they stay correct under sorting.
 */
package com.selnolia.view2.nfce.table;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderStatusInvoiceEnum;

import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class JTableNFce extends JTable {

	/**
	 * Sort keys taken from the outgoing sorter just before the model is replaced, so they can be
	 * put back on the new one.
	 */
	private List<? extends RowSorter.SortKey> sortedKeys;

	public JTableNFce() {

		setRowHeight(32);
		setRowMargin(2);
		// Lets users sort by clicking headers from the start; setOrders later swaps in its own
		// sorter for each new model.
		setAutoCreateRowSorter(true);
	}

	/**
	 * Returns null when no row is selected; otherwise it maps the view row to the model row and
	 * casts the model's cell at index 11 to Order.
	 */
	public Order getSelected() {
		if (getSelectedRow() == -1) {
			return null;
		}
		return (Order) ((TableModelNFce) getModel()).getValueAt(convertRowIndexToModel(getSelectedRow()), 11);
	}

	public void setOrders(List<Order> orders, boolean removeDeliveryFee) {
		System.out.println("JTableNFce.setOrders() " + orders);
		// The keys must be read before setModel, because replacing the model also replaces the row
		// sorter and its sort order.
		sortedKeys = getRowSorter().getSortKeys();
		TableModelNFce model = new TableModelNFce(orders, removeDeliveryFee);
		setModel(model);
		setRowSorter(new TableRowSorter<>(model));
		getRowSorter().setSortKeys(sortedKeys);

		// Configura tamanho das colunas.
		TableColumnModel modelColumn = getColumnModel();

		modelColumn.getColumn(TableModelNFce.COLUMN_ID).setMaxWidth(40);
		modelColumn.getColumn(TableModelNFce.COLUMN_DATE).setMaxWidth(80);
		modelColumn.getColumn(TableModelNFce.COLUMN_DATE).setMinWidth(80);
		modelColumn.getColumn(TableModelNFce.COLUMN_VALUE).setMinWidth(90);
		modelColumn.getColumn(TableModelNFce.COLUMN_VALUE).setMaxWidth(90);
		modelColumn.getColumn(TableModelNFce.COLUMN_VALUE_NFCE).setMaxWidth(80);
		modelColumn.getColumn(TableModelNFce.COLUMN_NFCE_KEY).setMinWidth(180);
		modelColumn.getColumn(TableModelNFce.COLUMN_NFCE_NUMBER).setMinWidth(80);

		modelColumn.getColumn(TableModelNFce.COLUMN_ACTION_REPRINT).setMaxWidth(80);
		modelColumn.getColumn(TableModelNFce.COLUMN_ACTION_RETRY).setMaxWidth(80);
		modelColumn.getColumn(TableModelNFce.COLUMN_ACTION_REPRINT).setCellRenderer(new RendererPrint());
		modelColumn.getColumn(TableModelNFce.COLUMN_ACTION_RETRY).setCellRenderer(new RendererAction());
		modelColumn.getColumn(TableModelNFce.COLUMN_ACTION_SELECT).setCellRenderer(new RendererSelected());

		// Tells the table and the new sorter that all rows changed, so the restored sort keys are
		// applied to the fresh data.
		model.fireTableDataChanged();
	}

	/**
	 * Expects a selected row; the view index is converted so the right model row is replaced even
	 * when the table is sorted.
	 */
	public void updateSelectRow(Order dto) {
		((TableModelNFce) getModel()).updateRow(convertRowIndexToModel(getSelectedRow()), dto);
	}

	public void removeSelection() {
		((TableModelNFce) getModel()).fireTableDataChanged();
	}

	/**
	 * Renderers only paint their component; the returned button is drawn as a picture and does not
	 * receive clicks itself.
	 */
	class RendererAction extends DefaultTableCellRenderer implements TableCellRenderer {

		JButton btRetry = new JButton("Emitir");

		public RendererAction() {
			setText("");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// Shows the issue button for any order whose invoice is not AUTHORIZED, and a blank
			// cell once it is.
			if (((Order) value).getInvoiceStatus() != OrderStatusInvoiceEnum.AUTHORIZED) {
				return btRetry;
			}
			return this;
		}

	}

	class RendererPrint extends DefaultTableCellRenderer implements TableCellRenderer {

		JButton btPrint = new JButton("Imprimir");

		public RendererPrint() {
			setText("");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// The opposite test to RendererAction: only AUTHORIZED orders show the print button.
			if (((Order) value).getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED) {
				return btPrint;
			}
			return this;
		}

	}

	class RendererCancel extends DefaultTableCellRenderer implements TableCellRenderer {

		JButton btRetry = new JButton("Cancel");

		public RendererCancel() {
			setText("");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			if (((Order) value).getInvoiceStatus() != OrderStatusInvoiceEnum.AUTHORIZED) {
				return btRetry;
			}
			return this;
		}

	}

	class RendererSelected extends DefaultTableCellRenderer implements TableCellRenderer {

		JCheckBox ck = new JCheckBox("");

		public RendererSelected() {
			ck.setHorizontalAlignment(SwingConstants.CENTER);
			setText("");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// One checkbox is shared across all cells, so the enabled state is reset before each
			// cell is painted.
			ck.setEnabled(true);
			if (value != null) {
				Order order = (Order) value;
				// The box is greyed out for AUTHORIZED and CONTINGENCY orders; a null value gives
				// an enabled, unchecked box.
				ck.setEnabled(order.getInvoiceStatus() != OrderStatusInvoiceEnum.AUTHORIZED && order.getInvoiceStatus() != OrderStatusInvoiceEnum.CONTINGENCY);
				ck.setSelected(((Order) value).isSelected());
			} else {
				ck.setSelected(false);
			}

			return ck;
		}

	}
}
