package com.selnolia.view2.customer;

import com.selnolia.core.customer.Customer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Search results of CustomerSearchPanel: phone and name per row. The list is copied, so results
 * appended later by addCustomers never touch the caller's list.
 */
public class TableModelCustomer extends AbstractTableModel {

	private final String[] columnNames = {"Telefone", "Nome"};
	private final int COLUMN_COUNT = columnNames.length;
	public static final int COLUMN_PHONE = 0;
	public static final int COLUMN_NAME = 1;

	private List<Customer> customers;

	public TableModelCustomer(List<Customer> customers) {
		this.customers = new ArrayList<Customer>(customers);
	}

	public Customer getCustomer(int index) {
		return customers.get(index);
	}

	/**
	 * Appends the rows at the end, after the ones already shown.
	 */
	public void addCustomers(List<Customer> newCustomers) {
		if (newCustomers.isEmpty()) {
			return;
		}
		int first = customers.size();
		customers.addAll(newCustomers);
		fireTableRowsInserted(first, customers.size() - 1);
	}

	@Override
	public int getRowCount() {
		return customers.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Customer customer = customers.get(rowIndex);
		if (columnIndex == COLUMN_PHONE) {
			return customer.getMainPhone();
		} else if (columnIndex == COLUMN_NAME) {
			return customer.getName();
		}
		return null;
	}
}
