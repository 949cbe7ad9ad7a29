/*
 * A table model that shows a list of Expense objects as seven columns, one row per element.
 * getValueAt picks and formats one field per column index. updateRow replaces a row and notifies
 * listeners. Cells are not editable, since isCellEditable keeps AbstractTableModel's default.
 */
package com.selnolia.view2.expense.table;

import com.selnolia.core.expenses.Expense;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableModelExpense extends AbstractTableModel {

	/**
	 * Header order must match the COLUMN_ constants below, and the column count is taken from this
	 * array's length.
	 */
	private final String [] columnNames = {"Codigo", "Data", "Valor","Recebedor","Observação","Descrição","" };

    private final int COLUMN_COUNT = columnNames.length;
    
    /**
     * JTableExpense uses these indices to find TableColumns, so they must stay in step with
     * columnNames.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_DATE = 1;
    public static final int COLUMN_VALUE = 2;
    public static final int COLUMN_RECEIPT = 3;
    public static final int COLUMN_OBS = 4;
    public static final int COLUMN_STATUS = 5;
    public static final int COLUMN_ACTION = 6;
    
    private final int[] columnSizes = { 60, 80, 80, 100,100,160,80,80 };
    
	private List<Expense> vouchers;
	/**
	 * Two-digit day, slash, two-digit month, with no year.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("dd/MM"); 
	
	/**
	 * Keeps the caller's list reference, so updateRow changes it directly.
	 */
	public TableModelExpense(List<Expense> vouchers) {
		this.vouchers = vouchers;
	}

	
	public Expense getOrder(int index) {
		return vouchers.get( index);
	}
	
	public int getRowCount() {
		return vouchers.size();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}
	
    @Override
    public String getColumnName(int columnIndex) {
    	return columnNames[columnIndex];
    }
    
	public int getColumnSize(int columnIndex) {
		return columnSizes[columnIndex];
	}
    
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if ( columnIndex == TableModelExpense.COLUMN_ID ) {
			Expense voucher = vouchers.get(rowIndex);
		}
	}


	/**
	 * A null expense date shows as an empty string, and the amount passes through
	 * DoubleUtil.toCurrency. The action column returns the Expense itself, which
	 * JTableExpense.getSelected relies on. Any column index outside the seven returns null.
	 */
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		Expense voucher = vouchers.get(rowIndex);
		if (columnIndex == COLUMN_ID) {
			return voucher.getId();
		} else if (columnIndex == COLUMN_DATE) {
			if ( voucher.getExpenseDate() != null ) {
				return sf.format( voucher.getExpenseDate());
			}
			return "";
		} else if (columnIndex == COLUMN_VALUE) {
			return DoubleUtil.toCurrency(voucher.getValue());
		} else if (columnIndex == COLUMN_RECEIPT) {
			return voucher.getReceipt();
		} else if (columnIndex == COLUMN_OBS) {
			return voucher.getObs();
		} else if (columnIndex == COLUMN_STATUS ) {
			return voucher.getDescription();
		} else if (columnIndex == COLUMN_ACTION ) {
			return voucher;
		}
		
		return null;
	}
	/**
	 * Only the one changed row is announced, so only it repaints; the index must be within the
	 * list or List.set throws.
	 */
	public void updateRow(int selectedRow, Expense editedOrder) {
		vouchers.set(selectedRow,editedOrder );
		fireTableRowsUpdated(selectedRow,selectedRow );
	}

}
