/*
 * Exposes a list of VoucherDTO as a seven-column table model, turning each voucher field into
 * display text as rows are painted. Reads go through getValueAt, which picks the voucher by row
 * and the field by the COLUMN_ constants. updateRow writes a replacement straight into the list it
 * was given and tells listeners that only that row changed.
 */
package com.selnolia.view2.voucher.table;

import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableModelVoucher extends AbstractTableModel {

	/**
	 * Positions here must line up with the COLUMN_ constants below; the empty last header belongs
	 * to the action column.
	 */
	private final String[] columnNames = {"Codigo", "Data", "Valor", "Recebedor", "Observação", "Status", ""};
    /**
     * Derived from the headers, so it is 7.
     */
    private final int COLUMN_COUNT = columnNames.length;
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_DATE = 1;
    public static final int COLUMN_VALUE = 2;
    public static final int COLUMN_RECEIPT= 3;
    public static final int COLUMN_OBS = 4;
    public static final int COLUMN_STATUS = 5;
    public static final int COLUMN_ACTION = 6;

    private final int[] columnSizes = {40, 80, 80, 100, 100, 160, 80, 80};
    /**
     * Kept as passed in, not copied, so updateRow changes the caller's list too.
     */
    private List<VoucherDTO> vouchers;
    
    /**
     * One formatter shared by every row; a voucher created at 14:05 on 3 March shows as "14:05
     * 03/03".
     */
    private SimpleDateFormat sf = new SimpleDateFormat("HH:mm dd/MM");
    
    public TableModelVoucher(List<VoucherDTO> vouchers) {
    	this.vouchers = vouchers;
	}
    
    public VoucherDTO getOrder(int index) {
    	return vouchers.get(index);
    }
    
	@Override
	public int getRowCount() {
		return vouchers.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}
	
	public String getColumnName(int column) {
        return columnNames[column];
    }
	
	/**
	 * Indexes columnSizes directly by column number.
	 */
	public int getColumnSize(int column) {
		return columnSizes[column];
	}
	
    public void setValueAt(Object value, int row, int col) {
    	if ( col == COLUMN_ID) {
    		VoucherDTO dto = vouchers.get(row);
    	}
    }
    
    
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		// Fetched once per call, before the column is known, so an out-of-range row throws even
		// for unknown columns.
		VoucherDTO voucher = vouchers.get(rowIndex);
		
		if ( columnIndex == COLUMN_ID ) {
			return voucher.getId();
		}else if ( columnIndex == COLUMN_DATE) {	
			// A missing creation time shows as an empty cell instead of failing in the formatter.
			if ( voucher.getCreatedAt() != null) {
				return sf.format(voucher.getCreatedAt());
			}
			return "";
		}else if ( columnIndex == COLUMN_VALUE) {	
			return DoubleUtil.toCurrency(voucher.getValue());
		}else if ( columnIndex == COLUMN_RECEIPT) {
			return voucher.getReceipt();
		}else if ( columnIndex == COLUMN_OBS) {
			return voucher.getObservation();
		}else if ( columnIndex == COLUMN_STATUS) {	
			return voucher.getStatusEnum().getDescription();
		}else if ( columnIndex == COLUMN_ACTION) {	
			// Returns the voucher itself so the table can recover the DTO for the selected row
			// through this column.
			return voucher;
		}
		// Any column index outside 0 to 6 yields an empty cell.
		return null;
	}
	
	
	public void updateRow(int selectedRow, VoucherDTO editedOrder) {
		vouchers.set(selectedRow, editedOrder);
		// Fires for just this one row, so the table repaints it without losing its selection.
		fireTableRowsUpdated(selectedRow, selectedRow);
	}

}
