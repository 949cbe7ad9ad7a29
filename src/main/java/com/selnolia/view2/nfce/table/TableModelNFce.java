/*
 * Exposes a list of orders to Swing as twelve columns of invoice data. getValueAt turns each Order
 * into display text per column, except the select, print and action columns, which return the
 * Order itself for JTableNFce's renderers. The model holds the caller's list, not a copy. The
 * constructor resets each order's selected flag, and updateRow writes into that same list.
 */
package com.selnolia.view2.nfce.table;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableModelNFce extends AbstractTableModel {

	/**
	 * Header texts by column index; the COLUMN_* constants below must match these positions.
	 */
	private final String[] columnNames = { "Sel", "#", "Data", "Canal", "Pagto", "Valor Venda", "Valor Nota", "Status", "Número", "Chave", "Imp", "" };

	private final int COLUMN_COUNT = columnNames.length;
	public static final int COLUMN_ACTION_SELECT = 0;
	public static final int COLUMN_ID = 1;
	public static final int COLUMN_DATE = 2;
	public static final int COLUMN_SOURCE = 3;
	public static final int COLUMN_PAYMENT = 4;
	public static final int COLUMN_VALUE = 5;
	public static final int COLUMN_VALUE_NFCE = 6;
	public static final int COLUMN_NFCE_STATUS = 7;
	public static final int COLUMN_NFCE_NUMBER = 8;
	public static final int COLUMN_NFCE_KEY = 9;
	public static final int COLUMN_ACTION_REPRINT = 10;
	public static final int COLUMN_ACTION_RETRY = 11;

	/**
	 * Widths per column index, read through getColumnSize; it has one entry per column name.
	 */
	private final int[] columnSizes = { 40, 60, 80, 80, 120, 80, 80, 120, 80, 200, 60, 60 };

	private List<Order> orders;

	private SimpleDateFormat sf = new SimpleDateFormat("HH:mm dd/MM");
	private boolean removeDeliveryFee;

	public TableModelNFce(final List<Order> orders, boolean removeDeliveryFee) {
		this.orders = orders;
		// Unchecks every order, so each new model starts with no rows selected.
		orders.forEach(o -> o.setSelected(false));
		this.removeDeliveryFee = removeDeliveryFee;
	}

	public Order getOrder(final int index) {
		return orders.get(index);
	}

	@Override
	public int getRowCount() {
		return orders.size();
	}

	@Override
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

	/**
	 * Any index not matched by a branch returns null.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final Order order = orders.get(rowIndex);

		if (columnIndex == COLUMN_ACTION_SELECT) {
			return order;
		}
		if (columnIndex == COLUMN_DATE) {
			if (order.getCreatedDate() != null) {
				return sf.format(order.getCreatedDate());
			}
			return "";
		}

		if (columnIndex == COLUMN_ID) {
			return order.getWorkShiftCount();
		}

		if (columnIndex == COLUMN_SOURCE) {
			return (order.getSourceId().getDescription());
		}

		// Joins payment method names, each followed by a comma, so two payments give "A,B," and no
		// payments give "".
		if (columnIndex == COLUMN_PAYMENT) {
			StringBuilder st = new StringBuilder();
			order.getPayments().forEach(p -> st.append(p.getMethodName()).append(","));
			return st.toString();
		}

		if (columnIndex == COLUMN_VALUE) {
			return DoubleUtil.toCurrency(order.getTotal());
		}

		if (columnIndex == COLUMN_VALUE) {
			return DoubleUtil.toCurrency(order.getTotal());
		}

		// With removeDeliveryFee set, the delivery fee is subtracted, e.g. total 50 and fee 5 show
		// as 45 formatted by DoubleUtil.toCurrency.
		if (columnIndex == COLUMN_VALUE_NFCE) {
			return DoubleUtil.toCurrency(removeDeliveryFee ? (order.getTotal() - order.getDeliveryFee()) : order.getTotal());
		}

		if (columnIndex == COLUMN_NFCE_NUMBER) {
			return order.getInvoiceNumber();
		}

		if (columnIndex == COLUMN_NFCE_KEY) {
			return order.getInvoiceObservation();
		}

		if (columnIndex == COLUMN_NFCE_STATUS) {
			String status = order.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED ? "Emitida" : "Não emitida";
			// CONTINGENCY is checked after the default text is chosen, so it replaces "Não
			// emitida" for those orders.
			if(order.getInvoiceStatus() == OrderStatusInvoiceEnum.CONTINGENCY)
				return "Contigência";
			return status;
		}

		if (columnIndex == COLUMN_ACTION_REPRINT) {
			return order;
		}

		if (columnIndex == COLUMN_ACTION_RETRY) {
			return order;
		}

		return null;
	}

	/**
	 * selectedRow is a model index; only that row is repainted after the list entry is replaced.
	 */
	public void updateRow(int selectedRow, Order editedOrder) {
		orders.set(selectedRow, editedOrder);
		super.fireTableRowsUpdated(selectedRow, selectedRow);
	}

	public List<Order> getOrders() {
		return orders;
	}
}
