/*
 * A Swing table of Expense rows backed by TableModelExpense. setExpenses installs a fresh model
 * over the given list, then reapplies column widths and the action-column renderer. getSelected,
 * updateSelectRow and removeSelection all cast getModel() to TableModelExpense, so setExpenses
 * must run first; the model a plain JTable starts with is a different class, and the cast would
 * throw.
 */
package com.selnolia.view2.expense.table;

import com.selnolia.core.expenses.Expense;

import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class JTableExpense extends JTable {
	
	public JTableExpense() {
        setRowHeight(40);
        setRowMargin(2);
    }
	
	/**
	 * The action column returns the whole Expense rather than a display value, which is how the
	 * selected row's object is read back here.
	 */
	public Expense getSelected() {
		if ( getSelectedRow() == -1) {
			return null;
		}
		return (Expense) ( (TableModelExpense) getModel() ).getValueAt( getSelectedRow(), TableModelExpense.COLUMN_ACTION );
	}

	/**
	 * The list is handed to the model as-is, so later updateRow calls write into this same list.
	 * Widths and the renderer are set after setModel because a new model makes JTable rebuild its
	 * TableColumns, dropping earlier settings.
	 */
	public void setExpenses(List<Expense> vouchers) {
		TableModelExpense model;
		model = new TableModelExpense(vouchers);
		setModel(model);
		final TableColumnModel modelColumn = getColumnModel();

		modelColumn.getColumn( TableModelExpense.COLUMN_ID )
				.setMaxWidth(80);

		modelColumn.getColumn( TableModelExpense.COLUMN_DATE )
				.setMaxWidth(80);

		modelColumn.getColumn( TableModelExpense.COLUMN_DATE )
				.setMinWidth(80);

		modelColumn.getColumn( TableModelExpense.COLUMN_VALUE )
				.setMaxWidth(40);

		modelColumn.getColumn( TableModelExpense.COLUMN_VALUE )
				.setMinWidth(40);

		modelColumn.getColumn( TableModelExpense.COLUMN_OBS )
				.setMinWidth(200);

		modelColumn.getColumn( TableModelExpense.COLUMN_RECEIPT )
				.setMinWidth(120);

		modelColumn.getColumn( TableModelExpense.COLUMN_STATUS )
				.setMinWidth(150);
		
		modelColumn.getColumn( TableModelExpense.COLUMN_VALUE )
		.setMaxWidth(80);

		modelColumn.getColumn( TableModelExpense.COLUMN_VALUE )
		.setMinWidth(80);
		

		modelColumn.getColumn( TableModelExpense.COLUMN_ACTION )
				.setMaxWidth(80);
		// Every action cell is drawn as a button labelled "Imprimir"; the renderer only paints and
		// does not handle clicks.
		modelColumn.getColumn( TableModelExpense.COLUMN_ACTION )
		.setCellRenderer(new RendererAction());
		
	}


	/**
	 * A row must be selected: with none, -1 reaches List.set, which throws.
	 */
	public void updateSelectRow(Expense dto) {
		( (TableModelExpense)getModel() ).updateRow(getSelectedRow(),dto );
	}

	/**
	 * A full data-changed event makes JTable clear its selection, which is how this removes it.
	 */
	public void removeSelection() {
		( (TableModelExpense) getModel() ).fireTableDataChanged();
	}
    
	@SuppressWarnings("serial")
	class RendererAction extends JButton implements TableCellRenderer {
		
		public RendererAction() {
			
		}

		/**
		 * The same button instance serves every cell, so it holds no per-row state.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			setText("Imprimir");
			return this;
		}
	}


}
