/*
 * Shows a list of vouchers in a Swing table whose data comes from a TableModelVoucher built fresh
 * on each setVouchers call. The table itself only fixes column widths and renders the last column
 * as a button. Callers use the selected row to read, replace or deselect vouchers through that
 * model. getSelected, updateSelectRow and removeSelection cast the model to TableModelVoucher, so
 * setVouchers must run before any of them.
 */
package com.selnolia.view2.voucher.table;

import com.selnolia.core.sync.dtos.VoucherDTO;

import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class JTableVoucher extends JTable {
	

	public JTableVoucher() {
		super();
		setRowHeight(40);
		setRowMargin(2);
	}


	public VoucherDTO getSelected() {
		if ( getSelectedRow() == -1 ) {
			return null;
		}
		// The action column's value is the whole VoucherDTO rather than text, which is what makes
		// this cast work.
		return (VoucherDTO) ((TableModelVoucher )getModel()).getValueAt(getSelectedRow(), TableModelVoucher.COLUMN_ACTION);
	}
	
	/**
	 * Each call replaces the whole model, so the caller's list becomes the table's backing list.
	 */
	public void setVouchers(List<VoucherDTO> vouchers) {
		
		TableModelVoucher model = new TableModelVoucher(vouchers);
		
		setModel(model);
		
		// setModel makes JTable rebuild its columns from the new model, dropping any earlier width
		// or renderer settings, so they are reapplied here on every call.
		TableColumnModel modelColumn = getColumnModel();
		modelColumn.getColumn(TableModelVoucher.COLUMN_ID).setMaxWidth(40);

		modelColumn.getColumn(TableModelVoucher.COLUMN_DATE).setMaxWidth(80);
		modelColumn.getColumn(TableModelVoucher.COLUMN_DATE).setMinWidth(80);
		
		modelColumn.getColumn(TableModelVoucher.COLUMN_VALUE).setMaxWidth(40);
		modelColumn.getColumn(TableModelVoucher.COLUMN_VALUE).setMinWidth(40);

		modelColumn.getColumn(TableModelVoucher.COLUMN_OBS).setMinWidth(200);
		modelColumn.getColumn(TableModelVoucher.COLUMN_RECEIPT).setMinWidth(120);

		
		modelColumn.getColumn(TableModelVoucher.COLUMN_STATUS).setMaxWidth(80);
		modelColumn.getColumn(TableModelVoucher.COLUMN_STATUS).setMinWidth(80);
		
		// These calls replace the 40 set above, so the value column ends up fixed at 80 pixels.
		modelColumn.getColumn(TableModelVoucher.COLUMN_VALUE).setMaxWidth(80);
		modelColumn.getColumn(TableModelVoucher.COLUMN_VALUE).setMinWidth(80);
		
		modelColumn.getColumn(TableModelVoucher.COLUMN_ACTION).setMaxWidth(80);
		modelColumn.getColumn(TableModelVoucher.COLUMN_ACTION).setCellRenderer(new RendererAction());
		
		
	}
	
	/**
	 * Requires a selected row; with none the index is -1 and the model's list set throws.
	 */
	public void updateSelectRow(VoucherDTO dto) {
		((TableModelVoucher )getModel()).updateRow(getSelectedRow(), dto);
	}

	/**
	 * Leaves the voucher list unchanged; firing a full data change makes JTable drop its selection
	 * and repaint every row.
	 */
	public void removeSelection() {
		((TableModelVoucher )getModel()).fireTableDataChanged();
	}

	
	/**
	 * A single button instance paints every cell of the action column; it is only drawn, so it
	 * does not receive clicks itself.
	 */
	class RendererAction extends JButton implements TableCellRenderer{

		
		public RendererAction() {
			super();
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			
			// The label is the same for every row, whatever the cell value.
			setText("Imprimir");
			return this;
		}

	}

}
