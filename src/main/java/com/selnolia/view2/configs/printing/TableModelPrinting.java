/*
 * Adapts a list of Printing entries to a five-column JTable: printer name, layout, copies, filter,
 * and an unnamed column that the view renders as a delete button. The model keeps the caller's
 * list itself, so add, remove and setValueAt change that list directly, and getPrintings returns
 * it. Layout and filter are shown as strings, while edits arrive as the enum, a copies value and
 * PrintingFilter objects from the view's combo editors.
 */
package com.selnolia.view2.configs.printing;

import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingFilter;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableModelPrinting extends AbstractTableModel {

    public static final String COPIES = "Vias";
    public static final String PRINT_LAYOUT = "Tipo impressão";
    public static final String PRINTER_NAME = "Impressora";
    public static final String PRINT_FILTER = "Filtro de impressão";
    /**
     * The order of these names fixes the column indexes used in isCellEditable, getValueAt and
     * setValueAt. The view finds columns by these header strings, so each must stay distinct.
     */
    private final String[] columnNames = {
            PRINTER_NAME, PRINT_LAYOUT, COPIES, PRINT_FILTER, ""
    };

    private final int COLUMN_COUNT = columnNames.length;
    private List<Printing> printings;
	/**
	 * When false, the filter column stays read-only even though it is shown.
	 */
	private boolean isPrintingFilter = false;

    public TableModelPrinting(List<Printing> orders) {
        this.printings = orders;
    }

    public Printing get(int index) {
        return printings.get(index);
    }

    public void add(Printing p) {
        printings.add(p);
        // Refreshes every row, since the new row changes the row count.
        fireTableDataChanged();
    }

    public Printing remove(int index) {
        Printing removed = printings.remove(index);
        fireTableRowsDeleted(index, index);
        return removed;
    }

    public int getRowCount() {
        return printings.size();
    }

    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only layout (1) and copies (2) are editable, plus filter (3) when the filter flag is
        // set; for example, column 3 with the flag false returns false.
        if (columnIndex != 1 && columnIndex != 2 && !(columnIndex == 3 && isPrintingFilter)) return false;
        return true;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        if (columnIndex == 1) {
            Printing p = printings.get(rowIndex);
            p.setLayout((LayoutOrderPrintEnum) aValue);
        } else if (columnIndex == 2) {
            Printing p = printings.get(rowIndex);
            // Going through toString accepts either the Integer from the combo or a numeric
            // string; non-numeric text throws NumberFormatException.
            p.setCopies(Integer.valueOf(aValue.toString()));
        } else if (columnIndex == 3) {
            Printing p = printings.get(rowIndex);
            p.setFilter((PrintingFilter)aValue);
        }
    }

    /**
     * Column 4 returns null because its content comes entirely from the view's delete renderer.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Printing printing = printings.get(rowIndex);
        if (columnIndex == 0) {
            return printing.getPrinter();
        } else if (columnIndex == 1) {
            if (printing.getLayout() != null) {
                return printing.getLayout().getDescription();
            } else {
                return "";
            }
        } else if (columnIndex == 2) {
            return printing.getCopies();
        } else if (columnIndex == 3) {
        	if (printing.getFilter() != null) {
        		return printing.getFilter().getName();
        	} else {
        		return "";
        	}
        } else {
            return null;
        }
    }

    public List<Printing> getPrintings() {
        return printings;
    }

    public void setPrintings(List<Printing> printings) {
        this.printings = printings;
    }

	public boolean isPrintingFilter() {
		return isPrintingFilter;
	}

	public void setPrintingFilter(boolean isPrintingFilter) {
		this.isPrintingFilter = isPrintingFilter;
	}



}
