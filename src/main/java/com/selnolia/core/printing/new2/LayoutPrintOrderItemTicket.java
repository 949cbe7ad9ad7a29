/*
 * Builds the text of a production ticket for a single order item. getTextToPrint calls buildText,
 * which writes the item and its subitem tree in expanded font through the recursive writeItem,
 * then the order observation, order header, table, account or customer data and the attendant.
 * getTextToPrint then adds a reprint stamp, a footer and, when enabled, the paper-cut sequence.
 * Whether subitems are grouped depends on a setting read from the Pdv singleton. The whole result
 * passes through StringsUtil.removeSpecialCharacters before it is returned.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderGroupItemsUtil;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class LayoutPrintOrderItemTicket implements LayoutPrint<OrderItemTicketPrint> {

    @Override
    public String getTextToPrint(OrderItemTicketPrint orderItemTicket) {
        Order order = orderItemTicket.getOrder();

        StringBuilder builder = new StringBuilder();
        builder.append(buildText(order, orderItemTicket.getOrderItem()));
        builder.append("\n");
        if (order.isReprinted()) {
            // The reprint stamp uses the current clock, not the order's creation time, so it shows
            // when this copy was printed.
            builder.append(StringsUtil.fillCenter("REIMPRESSO em " + new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date()), 40, " "));
            builder.append("\n");
        }

        builder.append(StringsUtil.replicate('-', 40));
        builder.append("\n");
        builder.append(StringsUtil.fillCenter("MEUCAIXA | meucaixa.example", 40, " "));
        builder.append("\n");

        // The cut sequence is added only when the paper-cut setting is on, after the footer and
        // before the final character removal.
        if (Pdv.getInstance().getSettingsController().isConfigPrintPapperCut()) {
            builder.append(LayoutPrintUtil.CUT_PAPPER);
        }

        return StringsUtil.removeSpecialCharacters(builder.toString());
    }

    public String buildText(Order order, OrderItem orderItem) {
        StringBuilder builder = new StringBuilder();

        builder.append("\n");
        builder.append("\n");

        boolean isGroupItensWithQuantity = Pdv.getInstance().getSettingsController().isPrintProductionViaGroupItems();
        builder.append(LayoutPrintUtil.TEXTO_EXP);
        // The root item starts with amount 1.0 and empty padding. Because multiplyQtdSubitem is
        // false here, subitem quantities are printed as stored rather than multiplied by the root
        // quantity.
        writeItem(1, builder, orderItem, 1.0, "", isGroupItensWithQuantity, 0, false);
        builder.append(LayoutPrintUtil.TEXTO_NORMAL);

        // The order observation is framed by two 40-character star lines and printed in bold, only
        // when it is valid.
        if (StringsUtil.isValid(order.getObservation())) {
            builder.append("\n\n").append(StringsUtil.replicate('*', 40));
            builder.append("\n");
            builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
            builder.append(order.getObservation());
            builder.append(LayoutPrintUtil.TEXTO_NORMAL);
            builder.append("\n").append(StringsUtil.replicate('*', 40));
        }

        builder.append("\n");
        builder.append(StringsUtil.replicate('-', 40));
        builder.append("\n");

        // The header line joins the shift counter, the source and the creation date in day/month
        // and hour format.
        builder.append("Pedido: " + order.getWorkShiftCount() + " | " + order.getSourceId() + " | ");
        builder.append(new SimpleDateFormat("dd/MM HH:mm:ss").format(order.getCreatedDate()));

        // Table and account orders print the table, account and account customer name, each only
        // when present. All other orders go through writeClientData instead.
        if (order.getSourceId().isTableOrAccountOrder()) {
            if (order.getTable() != null) {
                builder.append("\n");
                builder.append(StringsUtil.fillCenter("MESA: " + order.getTable(), 40, " "));
            }

            if (order.getAccount() != null) {
                builder.append("\n");
                builder.append(StringsUtil.fillCenter("COMANDA: " + order.getAccount(), 40, " "));
            }

            if (StringsUtil.isValid(order.getAccountCustomerName())) {
                builder.append("\n");
                builder.append(StringsUtil.fillCenter("Cliente: " + order.getAccountCustomerName().toUpperCase(), 40, " "));
            }
        } else {
            writeClientData(builder, order);
        }

        if (order.getStatusUser() != null) {
            builder.append("\n");
            builder.append("Atendente: ").append(order.getStatusUser().getName());
        }

        return builder.toString();
    }

    /**
     * A root item prints its name, its price as currency and an optional bold observation. A
     * non-root item starts a new line with its padding and, when the quantity string is valid, an
     * "amount x" prefix. Each recursion adds two spaces of padding, so a grandchild of the root is
     * indented four spaces.
     */
    private void writeItem(int index, StringBuilder builder, OrderItem item, double amount, String padding, boolean printQtd, int flavorsCount, boolean multiplyQtdSubitem) {

        if (item.isRoot()) {
            builder.append(item.getProductName().toUpperCase());
            builder.append("\n");
            builder.append(DoubleUtil.toCurrency(item.getPrice()));

            if (StringsUtil.isValid(item.getObservation())) {
                builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
                builder.append(" (").append(item.getObservation()).append(")");
                builder.append(LayoutPrintUtil.TEXTO_NORMAL);
            }

        } else {
            builder.append("\n").append(padding);

            String amountString = OrderItem.getQuantityString(amount, flavorsCount);

            if (StringsUtil.isValid(amountString)) {
                builder.append(amountString);
                builder.append(" x ");
            }

            builder.append(item.getProductName().toUpperCase());
        }

        List<OrderItem> subItems = item.getSubItems();
        if (subItems != null) {

            boolean isGroupItensWithQuantity = Pdv.getInstance().getSettingsController().isPrintProductionViaGroupItems();

            if (isGroupItensWithQuantity) {
                System.out.println("LayoutPrintOrderProduction.writeItem ANTES () " + subItems);

                // In grouped mode the subitems are replaced by the result of
                // OrderGroupItemsUtil.toGroupItems, and each entry is written with a flavor count
                // of 0.
                List<OrderItem> subGroupItems = OrderGroupItemsUtil.toGroupItems(subItems);

                System.out.println("LayoutPrintOrderProduction.writeItem() " + subGroupItems);

                for (OrderItem subItem : subGroupItems) {
                    double subQtd = subItem.getQuantity();
                    if (multiplyQtdSubitem) {
                        subQtd = subQtd * item.getQuantity();
                    }

                    // Every recursive call passes multiplyQtdSubitem as false, so a quantity is
                    // multiplied at most once, at the level where the flag was set.
                    writeItem(index, builder, subItem, subQtd, padding + "  ", true, 0, false);
                }
            } else {
                // The flavor count is computed once from the subitems whose type equals FLAVOR. It
                // is passed to every child's quantity formatting, flavor or not.
                List<OrderItem> flavors = subItems.stream().filter(e -> e.getType() == VariationType.FLAVOR.getValue()).collect(Collectors.toList());

                for (OrderItem subItem : subItems) {
                    double subQtd = subItem.getQuantity();

                    // quantities are only multiplied when the item has no flavors
                    if (multiplyQtdSubitem) {
                        if (flavors.size() == 0) {
                            // For example, a subitem of quantity 2 under an item of quantity 3
                            // prints 6, but only when the item has no flavor subitems.
                            subQtd = subQtd * item.getQuantity();
                        }
                    }
                    writeItem(index, builder, subItem, subQtd, padding + "  ", false, flavors.size(), false);
                }
            }
        }

    }

    /**
     * A present customer gets a dashed "Cliente" header and its centered upper-case name when the
     * name is valid. Without a customer, the account customer name is used if valid. Otherwise
     * nothing is written.
     */
    private void writeClientData(StringBuilder builder, Order order) {
        Customer customer = order.getCustomer();
        if (customer != null) {

            builder.append(StringsUtil.fillCenter(" Cliente ", 40, "-"));
            builder.append("\n");

            String nameCorporateName = customer.getName();

            if (StringsUtil.isValid(nameCorporateName)) {
                builder.append(StringsUtil.fillCenter(nameCorporateName.toUpperCase(), 40, " "));
            }

            builder.append("\n");
        } else if (StringsUtil.isValid(order.getAccountCustomerName())) {
            builder.append(StringsUtil.fillCenter("Cliente: " + order.getAccountCustomerName().toUpperCase(), 40, " "));
            builder.append("\n");
        }
    }

}
