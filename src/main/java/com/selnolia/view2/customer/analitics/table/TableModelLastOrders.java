/*
 * Supplies a Swing table model over a list of orders, showing for each row the order's source id,
 * its creation date as day/month/year text, and the value of getIds in the repeat column. The list
 * given to the constructor is kept as is, so updateRow and removeSelection change that same list.
 * Row colors are built once in the constructor, one per order present at that time.
 */
package com.selnolia.view2.customer.analitics.table;

import com.selnolia.core.order.Order;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableModelLastOrders extends AbstractTableModel {
	
	/**
	 * Column order here must match the COLUMN_SOURCE, COLUMN_DATA and COLUMN_REPEAT indices and
	 * the entries of columnSizes, which share the same positions.
	 */
	private final String[] columnNames = {"Canal", "Data", "Repetir pedido"};
    private final int COLUMN_COUNT = columnNames.length;
    public static final int COLUMN_REPEAT = 2;
    public static final int COLUMN_SOURCE = 0;
    public static final int COLUMN_DATA= 1;
    
    private final int[] columnSizes =   {20,  80,  20};
   
    
    private Color[] rowColor = null;
    
    private List<Order> orders;
    
    private SimpleDateFormat sfHour = new  SimpleDateFormat("dd/MM/yyyy");
    
    
	public TableModelLastOrders(List<Order> orders){
		this.orders = orders;
		buildRowColors(orders);
	}
	
	/**
	 * Gives every order DARK_GRAY, one entry per order in list order, so getRowColor(i) lines up
	 * with row i only while the list keeps the size it had at construction.
	 */
	private void buildRowColors(List<Order> orders){
		List<Color> colors =new ArrayList<Color>();
		for(Order order: orders){
			Color color = Color.DARK_GRAY;
			colors.add(color);
		}
		
		rowColor =  colors.toArray(new Color[colors.size()]);
	}
	
	public Order getOrder(int index){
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
	
	public Color getRowColor(int rowIndex) {
		return this.rowColor[rowIndex];
	}

	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Only column 0 accepts a value, and it is applied as the order's selected flag through a
		// Boolean cast.
		if(columnIndex == 0){
			Order order = orders.get(rowIndex);
			order.setSelected((Boolean)aValue);
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		
		Order order  = orders.get(rowIndex);
		
		if(columnIndex == COLUMN_SOURCE){
			return order.getSourceId();
		}
		
		else if(columnIndex == COLUMN_DATA){
			// A missing creation date is shown as an empty string rather than null.
			if(order.getCreatedDate() != null){
		    	return sfHour.format(order.getCreatedDate());
			}
			return "";
		}
		else if(columnIndex == COLUMN_REPEAT){
			return order.getIds();
		}
		
		return null;
	}

	public void removeSelection() {
		orders.forEach(o->{
			o.setSelected(false);
		});
		
		
	}

	/**
	 * Replaces the order at selectedRow and notifies listeners that only that single row changed.
	 */
	public void updateRow(int selectedRow, Order editedOrder) {
		orders.set(selectedRow, editedOrder);
		fireTableRowsUpdated(selectedRow, selectedRow);
	}
}
