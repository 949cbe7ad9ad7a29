/*
 * Supplies the rows and columns of the scheduled-orders table from a list of orders, which is held
 * by reference rather than copied. Each cell is derived on request in getValueAt, which turns an
 * order into a short display value: a source or payment enum for the icon columns, a date with a
 * relative-day hint, the customer's first name, and address texts that depend on the delivery
 * type. Row text colors are computed once at construction from status and delivery forecast, then
 * looked up by row index. Orders change through updateRow, and their selected flags through
 * setValueAt and removeSelection.
 */
package com.selnolia.view2.orderscheduled.table;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.table.AbstractTableModel;

public class TableModelOrderScheduled extends AbstractTableModel {

    /**
     * Header texts in column order; the COLUMN_ constants index into this array and into
     * columnSizes, so all three must stay aligned.
     */
    private final String[] columnNames = {" ", "Data p/ entrega", "Telefone","Nome","Bairro","Endereço","Pago", "Código", "IDS"};
    private final int COLUMN_COUNT = columnNames.length;
    public static final int COLUMN_FORECAST = 7;
    public static final int COLUMN_SOURCE = 0;
    public static final int COLUMN_DATA = 1;
    public static final int COLUMN_PHONE = 2;
    public static final int COLUMN_NAME = 3;
    public static final int COLUMN_NEIGHBORHOOD = 4;
    public static final int COLUMN_ADDRESS = 5;
    public static final int COLUMN_PAY = 6;
    public static final int COLUMN_LABEL = 7;
    public static final int COLUMN_IDS = 8;
    /**
     * Minimum widths in pixels per column, read by the table through getColumnSize.
     */
    private final int[] columnSizes = {20, 200, 100, 100, 120, 160, 80, 80, 60};
    /**
     * One color per row, parallel to orders and filled by buildRowColors.
     */
    private Color[] rowColor = null;
    private List<Order> orders;
    /**
     * Day, month and 24-hour time with no year, used for the data column.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("dd/MM HH:mm");

    public TableModelOrderScheduled(List<Order> orders) {
        this.orders = orders;
        buildRowColors(orders);
    }

    /**
     * Status comes before timing: ready, in-delivery and delivered rows are green and canceled
     * rows light gray whatever their forecast. Only the remaining rows that have a forecast are
     * timed against the current clock, so the colors reflect the moment the model was built.
     */
    private void buildRowColors(List<Order> orders) {
        List<Color> colors = new ArrayList<>();
        for(Order order : orders) {
            Color color = Color.DARK_GRAY;
            if(order.getStatus().equals(OrderStatusEnum.IN_DELIVERY) || order.getStatus().equals(OrderStatusEnum.DELIVERED) || order.getStatus().equals(OrderStatusEnum.READY))
                color = Color.GREEN.darker();
            else if(order.getStatus().equals(OrderStatusEnum.CANCELED))
                color = Color.LIGHT_GRAY;
            else if(order.getDeliveryForecastDate() == null)
                color = Color.DARK_GRAY;
            else {
                // red under 10 minutes to the forecast, orange under 20 minutes
                long dif = order.getDeliveryForecastDate().getTime() - new Date().getTime();
                // Example: a forecast 15 minutes ahead gives dif 900000, which is not under 600000
                // but is under 1200000, so the row is orange; a forecast already past gives a
                // negative dif and red; 20 minutes or more stays dark gray.
                if (dif < 600000)
                    color = Color.RED;
                else if (dif < 1200000)
                    color = Color.ORANGE;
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
        return  orders.size();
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
        return rowColor[rowIndex];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(columnIndex == 0) {
            Order order = orders.get(rowIndex);
            order.setSelected((Boolean) aValue);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Order order = orders.get(rowIndex);
        if(columnIndex == COLUMN_SOURCE)
            return order.getSourceId();
        else if(columnIndex == COLUMN_DATA) {
            // Days until the order's created date, truncated toward zero by TimeUnit, so 3 days 5
            // hours ahead gives dias 3 and the text " (faltam 4 dias)".
            if(order.getCreatedDate() != null) {
                long dif = order.getCreatedDate().getTime() - new Date().getTime();
                long dias = TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS);
                String st = new StringBuilder(" (faltam ").append(dias + 1).append(" dias)").toString();
                // Within a day or less the calendar date decides: the same day gives HOJE, the
                // next day gives amanhã, and any other date keeps the count text.
                if(dias <= 1) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(order.getCreatedDate());
                    Calendar calNow = Calendar.getInstance();
                    Calendar calTomorrow = Calendar.getInstance();
                    calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
                    if(isSameDay(cal, calNow))
                        st = " (HOJE)";
                    else if(isSameDay(cal, calTomorrow))
                        st = " (amanhã)";
                }
                return new StringBuilder(sf.format(order.getCreatedDate())).append(st).toString();
            } else
                return "";
        }
        else if(columnIndex == COLUMN_PHONE)
            if(order.getCustomer() != null)
                return order.getCustomer().getMainPhone();
            else
                return "";
        else if(columnIndex == COLUMN_NAME) {
            // Only the text before the first space of the trimmed name is shown; a name without a
            // space is returned whole.
            if(order.getCustomer() != null && order.getCustomer().getName() != null) {
                String name = order.getCustomer().getName().trim();
                int indexSpace = name.indexOf(" ");
                if(indexSpace == -1) indexSpace = name.length();
                return name.substring(0, indexSpace);
            } else
                return "";
        }
        else if(columnIndex == COLUMN_NEIGHBORHOOD) {
            // Take-away and in-store orders show no neighborhood; other orders need an address, or
            // the cell is blank.
            if(order.getType() == OrderDeliveryTypeEnum.TAKE_AWAY || order.getSourceId() == OrderSourceEnum.SERVICEDESK)
                return "";
            else {
                if (order.getAddress() != null)
                    return order.getAddress().getNeighborhood();
                else
                    return "";
            }
        }
        else if(columnIndex == COLUMN_ADDRESS) {
            // Service desk is checked before take-away, so an in-store order shows the store-sale
            // text even if its type is also take-away.
            if(order.getSourceId() == OrderSourceEnum.SERVICEDESK)
                return "Venda na loja";
            else if(order.getType() == OrderDeliveryTypeEnum.TAKE_AWAY)
                return "Retirada no balcão";
            else {
                if (order.getAddress() != null)
                    return order.getAddress().getStreet();
                else
                    return "";
            }
        }
        else if(columnIndex == COLUMN_PAY)
            return order.getPaymentStatus();
        else if(columnIndex == COLUMN_LABEL)
            return order.getLabel();
        else if(columnIndex == COLUMN_IDS)
            return order.getIds();
        // Column indexes outside the nine known ones give null.
        return null;
    }

    /**
     * Compares year and day of year only, ignoring the time of day.
     */
    private boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Clears the selected flag on every order without firing an event; the table's removeSelection
     * fires the change itself.
     */
    public void removeSelection() {
        orders.forEach(o -> o.setSelected(false));
    }

    /**
     * Replaces the order in the list shared with the caller and repaints only that row.
     */
    public void updateRow(int selectedRow, Order editedOrder) {
        orders.set(selectedRow, editedOrder);
        fireTableRowsUpdated(selectedRow, selectedRow);
    }

}
