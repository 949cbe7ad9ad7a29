/*
 * Supplies order rows to the order table. Each row is one Order from a list that the model keeps
 * by reference, and getValueAt derives each of the thirteen columns from that order, formatting
 * times, names and addresses into display text. Row colors are computed once at construction from
 * each order's status and delivery forecast, so their urgency reflects the moment the model was
 * built, not the moment a cell is painted. The table builds a new model on each refresh. updateRow
 * replaces a single order in place without recomputing its color.
 */
package com.selnolia.view2.orderlist.table;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderSchedulerEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableModelOrder extends AbstractTableModel{

	/**
	 * Header texts. Each text's array position is the column index used by the constants below and
	 * by columnSizes.
	 */
	private final String[] columnNames = new String[] {"#", " ", "Início", "Previsão", "Telefone", "Nome", "Bairro", "Endereço", "Status", "Entregador","Pago", "Código", "IDS"};
	private final int COLUMN_COUNT = columnNames.length;
	
	public static final int COLUMN_STATUS = 8;
	public static final int COLUMN_SOURCE = 1;
	public static final int COLUMN_DATA = 2;
	public static final int COLUMN_PHONE = 4;

	public static final int COLUMN_PAYMENT = 10;
	public static final int COLUMN_ORDER_COUNT = 0;
	public static final int COLUMN_PAY = 10;
	public static final int COLUMN_LABEL = 11;
public static final int COLUMN_IDS = 12;
	public static final int COLUMN_FORECAST = 3;
	
	/**
	 * Minimum column widths, in the same order as columnNames.
	 */
	private final int[] columnSizes = new int[] {34, 20, 80, 80, 100, 100,  120,  160, 80, 100, 30, 26, 20};
	
	/**
	 * One color per order, index-aligned with orders and filled by buildRowColors.
	 */
	private Color[] rowColor = null;
	
	private List<Order> orders;
	
	private SimpleDateFormat sf = new SimpleDateFormat("HH:mm dd/MM");
	private SimpleDateFormat sfHour = new SimpleDateFormat("HH:mm");
	
	public TableModelOrder(List<Order> orders) {
		this.orders = orders;
		buildRowColors(orders);
	}
	
	/**
	 * Ready, in-delivery and delivered orders are green, canceled orders are light gray, and
	 * orders without a forecast are dark gray. Other orders are colored by the time left until
	 * their forecast, and stay dark gray when 20 minutes or more remain.
	 */
	public void buildRowColors(List<Order> orders) {
		Color color = null;
		List<Color> colors = new ArrayList<Color>();
		
		for (Order order : orders) {
			
			color = Color.DARK_GRAY;
			
			if (order.getStatus().equals(OrderStatusEnum.IN_DELIVERY) || order.getStatus().equals(OrderStatusEnum.DELIVERED) || order.getStatus().equals(OrderStatusEnum.READY)){
				color = Color.GREEN.darker();
			} else if (order.getStatus().equals(OrderStatusEnum.CANCELED)){
				color = Color.LIGHT_GRAY;
			} else if(order.getDeliveryForecastDate() == null) {
				color = Color.DARK_GRAY;
			} else {
				// milliseconds left until the forecast: under 10 min red, under 20 min orange
				long dif = order.getDeliveryForecastDate().getTime() - new Date().getTime();
				
				// For example, a forecast 15 minutes ahead gives 900000 ms, which fails this test
				// and passes the next, so the row is orange. An overdue forecast gives a negative
				// value, so the row is red.
				if(dif < 600000) {
					color = Color.RED;
				} else if(dif < 1200000) {
					color = Color.ORANGE;
				}
			}
			colors.add(color);
		}
		
		rowColor = colors.toArray(new Color[colors.size()]);
	}
	
	public Order getOrder(int index) {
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
		return this.columnNames[columnIndex];
	}
	
	public int getColumnSize(int columnIndex) {
		return this.columnSizes[columnIndex];
	}
	
	/**
	 * rowIndex must be a model index. The table's renderer converts view rows before calling this.
	 */
	public Color getRowColor(int rowIndex) {
		return rowColor[rowIndex];
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Only the count column stores a value, written to the order's selected flag. The value
		// must be a Boolean or the cast fails.
		if(columnIndex == COLUMN_ORDER_COUNT) {
			Order order = orders.get(rowIndex);
			order.setSelected((Boolean) aValue);
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		Order order = orders.get(rowIndex);
		
		if(columnIndex == COLUMN_ORDER_COUNT) {
			return order.getWorkShiftCount();
		
		} else if(columnIndex == COLUMN_SOURCE) {
			return order.getSourceId();
		
		} else if(columnIndex == COLUMN_DATA) {
			
			if (order.getScheduled() != OrderSchedulerEnum.SCHEDULED) {
				if (order.getCreatedDate() != null) {
					// Shows the creation time followed by the whole minutes elapsed since then.
					// For example, created at 14:05 and now 14:47 shows "14:05  42 min.".
					long dif = new Date().getTime() - order.getCreatedDate().getTime();
					return new StringBuilder(sfHour.format(order.getCreatedDate())).append("  ").append(dif/60000).append(" min.").toString();
				} else {
					return "sem data";
				}
			} else {
				// Scheduled orders show "sem data" in place of a missing creation date.
				return new StringBuilder(order.getCreatedDate() != null ? sfHour.format(order.getCreatedDate()) : "sem data").append(" AGEND ").toString();
			}
		} else if(columnIndex == COLUMN_FORECAST) {
			
			if (order.getDeliveryForecastDate() != null) {
				return sfHour.format(order.getDeliveryForecastDate());
			} else {
				return "";
			}
			
		} else if(columnIndex == COLUMN_PHONE) {
			
			if (order.getCustomer() != null) {
				return order.getCustomer().getMainPhone();
			} else {
				return "";
			}
		} else if(columnIndex == 5) {

			// Only the first word of the trimmed customer name is shown, and a name without spaces
			// is shown whole. The account customer name is used when there is no customer or no
			// customer name.
			if (order.getCustomer() != null && order.getCustomer().getName()!=null) {
				String name = order.getCustomer().getName().trim();
				int indexSpace = name.indexOf(" ");
				if (indexSpace == -1) {
					indexSpace = name.length();
				}
				return name.substring(0, indexSpace);
			} else if (order.getAccountCustomerName()!=null)	{
				return order.getAccountCustomerName();
			} else {
				return "";
			} 
		} else if(columnIndex == 6) {
			
			// Table or account orders show the table and account names joined by " / ", or just
			// one of them when the other is null.
			if(order.getSourceId().isTableOrAccountOrder()){
				String text = "";
				if (order.getTable()!=null) {
					text+= order.getTable().getName();
				}
				if (order.getAccount()!=null) {
					if (text.length()>0){
						text+= " / ";
					}
					text+= order.getAccount().getName();
				}
				return text;
			} else if(order.getType() == OrderDeliveryTypeEnum.TAKE_AWAY || order.getSourceId() == OrderSourceEnum.SERVICEDESK ) {
				return "";
			} else {
				if (order.getAddress() != null) {
					// String.valueOf makes a null neighborhood appear as "null" instead of
					// failing.
					return new StringBuilder(String.valueOf(order.getAddress().getNeighborhood())).append("-").append(order.getAddress().getCity()).toString();
				} else {
					return "";
				}
			}
		} else if(columnIndex == 7) {

			if(order.getSourceId() == OrderSourceEnum.SERVICEDESK) {
				return "Venda na loja";
			} else if(order.getType() == OrderDeliveryTypeEnum.TAKE_AWAY) {
				return "Retirada no balcão";
			} else {
				if (order.getAddress() != null) {
					return new StringBuilder(String.valueOf(order.getAddress().getStreet())).append(", ").append(order.getAddress().getNumber()).toString();	
				} else {
					return "";	
				}
			}
		} else if(columnIndex == COLUMN_STATUS) {
			return order.getStatus();
			
		} else if(columnIndex == 9) {
			if (order.getDeliveryMan() !=     null) {
				return order.getDeliveryMan().getName();
			} else {
				return "";
			}
		} else if(columnIndex == COLUMN_PAYMENT) {
			return order.getPaymentStatus();
		} else if(columnIndex == COLUMN_LABEL) {
			return order.getLabel();
		} else if(columnIndex == COLUMN_IDS) {
			return order.getIds();
		}
		
		// Reached only for column indexes outside 0 to 12, since every column in that range
		// returns earlier.
		return null;
	}
	
	public void removeSelection() {
		this.orders.forEach(o -> o.setSelected(false));
	}
	
	public void updateRow(int selectedRow, Order editedOrder) {

		// The index must be a model index. Listeners are told that only this row changed, and
		// rowColor keeps the color computed for the order that was replaced.
		orders.set(selectedRow, editedOrder);
		fireTableRowsUpdated(selectedRow,selectedRow);
	}
}
