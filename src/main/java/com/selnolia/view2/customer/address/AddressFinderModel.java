/*
 * Serves a list of addresses to a Swing table as three read-only columns: the zip goes through
 * StringsUtil for display, while street and neighbourhood are passed as stored. The list is kept
 * as given, not copied.
 */
package com.selnolia.view2.customer.address;

import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.core.utils.StringsUtil;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Streets found by AddressFinderView: zip, street and neighbourhood per row.
 */
public class AddressFinderModel extends AbstractTableModel {

	private final String[] columnNames = {"CEP", "Rua", "Bairro"};
	/**
	 * Derived from the header array, so the column constants below must stay equal to each
	 * header's position in it.
	 */
	private final int COLUMN_COUNT = columnNames.length;
	public static final int COLUMN_ZIP = 0;
	public static final int COLUMN_STREET = 1;
	public static final int COLUMN_NEIGHBORHOOD = 2;

	private List<AddressDTO> addresses;

	public AddressFinderModel(List<AddressDTO> addresses) {
		this.addresses = addresses;
	}

	/**
	 * The row must exist; -1 (no selection) throws.
	 */
	public AddressDTO getCepBrEndereco(int index) {
		return addresses.get(index);
	}

	@Override
	public int getRowCount() {
		return addresses.size();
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
		AddressDTO address = addresses.get(rowIndex);
		if (columnIndex == COLUMN_ZIP) {
			return StringsUtil.toStringZip(address.getZip());
		} else if (columnIndex == COLUMN_STREET) {
			return address.getStreet();
		} else if (columnIndex == COLUMN_NEIGHBORHOOD) {
			return address.getNeighborhood();
		}
		// Any column index past the three known ones gives an empty cell rather than an error.
		return null;
	}
}
