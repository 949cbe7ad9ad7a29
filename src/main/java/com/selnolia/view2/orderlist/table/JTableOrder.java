/*
 * Shows a list of orders in a Swing table whose contents are rebuilt on every refresh. setOrders
 * replaces the TableModelOrder, reinstalls the row sorter with the previous sort keys when sorting
 * is enabled in the settings, reapplies column widths and renderers, and tries to restore the
 * previous selection. The renderers convert view rows to model rows before reading per-row colors,
 * so colors stay with their orders after sorting. The selection helpers also map the selected view
 * row to a model index before reading or replacing an order.
 */
package com.selnolia.view2.orderlist.table;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.utils.OpImage;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class JTableOrder extends JTable {

	private TableModelOrder model;
	/**
	 * Read once in the constructor from the settings. When true, a row sorter is kept and its sort
	 * keys are carried across model swaps in setOrders.
	 */
	private boolean sortedTable;
	
	public JTableOrder(){
		setRowHeight(40);
		setRowMargin(2);
		sortedTable  = Pdv.getInstance().getSettingsController().isOrderTable();
		if (sortedTable){
			setAutoCreateRowSorter(true);
		}
	}

	public void setOrders(List<Order> orders) {

		// The sort keys are captured before setModel so they can be applied to the new sorter
		// afterwards. They stay null when sorting is off.
		List<? extends RowSorter.SortKey> sortedKeys = null;

		if (sortedTable){
			sortedKeys = getRowSorter().getSortKeys();
			System.out.println(new StringBuilder(">>>>>>>>>>>>>>>>> SORTKEYS : ").append(sortedKeys));
		}
		// The selection is stored as a model index so it can be mapped back to a view row through
		// the new sorter. A value of -1 means nothing was selected.
		int rowSelected = getSelectedRow()!=-1 ? convertRowIndexToModel(getSelectedRow()) :  -1;
		int rowCountBefore = getRowCount();

		model = new TableModelOrder(orders);
		setModel(model);

		if (sortedTable){
			// A fresh sorter is bound to the new model and given the saved keys, so the user's
			// column ordering survives a refresh.
			setRowSorter(new TableRowSorter<TableModel>(model));
			getRowSorter().setSortKeys(sortedKeys);
		}

		TableColumnModel modelColumn =  getColumnModel();

		modelColumn.getColumn(TableModelOrder.COLUMN_SOURCE).setCellRenderer(new RendererSource() );
		modelColumn.getColumn(TableModelOrder.COLUMN_PAYMENT).setCellRenderer(new RendererPay() );
		modelColumn.getColumn(TableModelOrder.COLUMN_SOURCE).setMaxWidth(40);
		modelColumn.getColumn(TableModelOrder.COLUMN_ORDER_COUNT).setMaxWidth(40);
		modelColumn.getColumn(TableModelOrder.COLUMN_PAYMENT).setMaxWidth(40);
		modelColumn.getColumn(TableModelOrder.COLUMN_LABEL).setMaxWidth(64);
		modelColumn.getColumn(TableModelOrder.COLUMN_IDS).setMaxWidth(64);
		modelColumn.getColumn(TableModelOrder.COLUMN_PHONE).setMaxWidth(100);
		modelColumn.getColumn(TableModelOrder.COLUMN_DATA).setMaxWidth(105);
		modelColumn.getColumn(TableModelOrder.COLUMN_DATA).setMinWidth(105);
		modelColumn.getColumn(TableModelOrder.COLUMN_FORECAST).setMaxWidth(64);
		modelColumn.getColumn(TableModelOrder.COLUMN_FORECAST).setMinWidth(64);

		// Every column gets its minimum width from the model. Every column except source and
		// payment, which keep their icon renderers, gets the color renderer.
		for (int i=0 ; i<getColumnCount();i++) {
			modelColumn.getColumn(i).setMinWidth(model.getColumnSize(i));

			if (i!=TableModelOrder.COLUMN_SOURCE && i!=TableModelOrder.COLUMN_PAYMENT) {
				modelColumn.getColumn(i).setCellRenderer(new Renderer());
			}
		}
		
		// The old model index is shifted by any growth in row count. For example, with 5 rows
		// before, 7 after and model row 2 selected, model row 4 is selected. If the list did not
		// grow, the index is left unchanged.
		if (rowSelected != -1 && rowSelected < getRowCount()) {
			int dif = getRowCount()-rowCountBefore;
			if (dif>0) {
				rowSelected += dif;
			}
			rowSelected = convertRowIndexToView(rowSelected);
			setRowSelectionInterval(rowSelected, rowSelected);
		}
	}

	class Renderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			JLabel lb = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Selected rows keep the default selection foreground. Other rows take the color the
			// model computed for their model row.
			if (!isSelected)
				lb.setForeground( ((TableModelOrder) getModel()).getRowColor(convertRowIndexToModel(row))  );

			return lb;
		}
	}

	class RendererHeader extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			JLabel lb = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			lb.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.LIGHT_GRAY));

			return lb;
			}
	}

	class RendererSource extends DefaultTableCellRenderer {
		
		public RendererSource() {
			this.setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			JLabel lb = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The cell value is the order's source enum, which is shown only as an icon.
			lb.setIcon(OpImage.getInstance().getImageByOrderSource((OrderSourceEnum)value));
			lb.setText("");
			
			return lb;
		}
	}
	
	class RendererPay extends DefaultTableCellRenderer {
		
		public RendererPay() {
			this.setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			JLabel lb = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Only a DONE payment status gets the cash icon. Otherwise the icon is cleared,
			// because the same renderer label is reused for every cell in the column.
			if ((OrderPaymentStatusEnum)value == OrderPaymentStatusEnum.DONE) {
				lb.setIcon(OpImage.getInstance().getImageResource("/images/cash-40-ok.png"));
			} else {
				lb.setIcon(null);
			}
			lb.setText("");
			
			return lb;
		}
	}
	
	/**
	 * Expects a selected row, and replaces the order at the matching model index with the edited
	 * one.
	 */
	public void updateSelectRow(Order editedOrder) {
		((TableModelOrder) getModel()).updateRow(convertRowIndexToModel(getSelectedRow()), editedOrder);
	}

	/**
	 * Clears every order's selected flag, then notifies listeners that all data changed so the
	 * table repaints.
	 */
	public void removeSelection() {
		((TableModelOrder) getModel()).removeSelection();
		((TableModelOrder) getModel()).fireTableDataChanged();
	}

	/**
	 * Returns null when no row is selected.
	 */
	public Order getSelectedOrder() {
		if(getSelectedRow() == -1) return null;

		return ((TableModelOrder) getModel()).getOrder(convertRowIndexToModel(getSelectedRow()));
	}
}
