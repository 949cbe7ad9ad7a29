/*
 * Shows scheduled orders in a Swing table whose rows come from a new TableModelOrderScheduled
 * built on each setOrders call. After each model swap the column widths and per-column renderers
 * are applied again, and the previous selection is carried over, shifted down when rows were
 * added. The plain-cell renderer takes each row's text color from the model, while the source and
 * payment columns show only an icon. The selection helpers cast the current model to
 * TableModelOrderScheduled, so setOrders must have been called before them.
 */
package com.selnolia.view2.orderscheduled.table;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.utils.OpImage;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class JTableOrderScheduled extends JTable {

    /**
     * Rows are a fixed 40 pixels high; the header renderer is set once here because setOrders
     * replaces only cell renderers.
     */
    public JTableOrderScheduled(){
        setRowHeight(40);
        setRowMargin(2);
        getTableHeader().setDefaultRenderer(new RendererHeader());
    }

    public void setOrders(List<Order> orders) {
        // Selection and row count are read before setModel, because swapping the model clears the
        // table's selection.
        int rowSelected = getSelectedRow();
        int rowCountBefore = getRowCount();
        TableModelOrderScheduled model = new TableModelOrderScheduled(orders);
        setModel(model);
        // setModel rebuilds the columns from the new model, so every renderer and width below must
        // be applied again on each call.
        TableColumnModel modelColumn = getColumnModel();
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_SOURCE).setCellRenderer(new RendererSource());
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_PAY).setCellRenderer(new RendererPay());
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_SOURCE).setMaxWidth(40);
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_PAY).setMaxWidth(40);
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_IDS).setMaxWidth(64);
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_LABEL).setMaxWidth(64);
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_PHONE).setMaxWidth(100);
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_DATA).setMaxWidth(200);
        modelColumn.getColumn(TableModelOrderScheduled.COLUMN_DATA).setMinWidth(160);
        // Each column's minimum comes from the model's size table, and this loop runs after the
        // fixed limits, so the data column ends with a minimum of 200 instead of the 160 set
        // above, equal to its maximum of 200.
        for(int i = 0; i < getColumnCount(); i++) {
            modelColumn.getColumn(i).setMinWidth(model.getColumnSize(i));
            // Source and pay keep their icon renderers; every other column gets the color
            // renderer.
            if(i != TableModelOrderScheduled.COLUMN_SOURCE && i != TableModelOrderScheduled.COLUMN_PAY)
                modelColumn.getColumn(i).setCellRenderer(new Renderer());
        }
        // keep the same order selected when new rows are added on top
        if(rowSelected != -1 && rowSelected < getRowCount()) {
            // Example: row 2 selected among 5 rows, then 7 rows arrive, so dif is 2 and the
            // selection moves to row 4; when the list shrinks the index is kept as long as it
            // still fits.
            int dif = getRowCount() - rowCountBefore;
            if(dif > 0) rowSelected += dif;
            setRowSelectionInterval(rowSelected, rowSelected);
        }
    }

    /**
     * Replaces the order at the selected row in the model; with no selection the index is -1 and
     * the list's set throws IndexOutOfBoundsException.
     */
    public void updateSelectRow(Order editedOrder) {
        ((TableModelOrderScheduled)getModel()).updateRow(getSelectedRow(), editedOrder);
    }

    class Renderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass applies selection colors when selected, so the model's row color is
            // set only on unselected cells and only after that call.
            JLabel lb = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if(!isSelected)
                lb.setForeground(((TableModelOrderScheduled)getModel()).getRowColor(row));
            return lb;
        }
    }

    class RendererHeader extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lb = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            lb.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.LIGHT_GRAY));
            return lb;
        }
    }

    class RendererSource extends DefaultTableCellRenderer {
        public RendererSource() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lb = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The value is the order's source returned by the model for COLUMN_SOURCE, turned into
            // an icon; the text is cleared so only the icon shows.
            lb.setIcon(OpImage.getInstance().getImageByOrderSource((OrderSourceEnum)value));
            lb.setText("");
            return lb;
        }
    }
    class RendererPay extends DefaultTableCellRenderer {
        public RendererPay() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lb = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The same label is reused for every cell in the column, so the icon must be cleared
            // for any status other than DONE, or the previous row's icon would remain.
            if((OrderPaymentStatusEnum)value == OrderPaymentStatusEnum.DONE)
                lb.setIcon(OpImage.getInstance().getImageResource("/images/cash-40-ok.png"));
            else
                lb.setIcon(null);
            lb.setText("");
            return lb;
        }
    }

    /**
     * Clears the selected flag on every order and repaints the whole table; a full data-changed
     * event also clears the table's row selection.
     */
    public void removeSelection() {
        ((TableModelOrderScheduled)getModel()).removeSelection();
        ((TableModelOrderScheduled)getModel()).fireTableDataChanged();
    }

    public Order getSelectedOrder() {
        // Returns null when no row is selected.
        if(getSelectedRow() == -1) return null;
        return ((TableModelOrderScheduled)getModel()).getOrder(getSelectedRow());
    }
}
