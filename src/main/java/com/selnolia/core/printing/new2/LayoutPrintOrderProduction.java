/*
 * Builds the 40-column text ticket for an order's production printer. The ticket holds the store
 * name and title, then cancellation or modification warnings, then the body from buildText, then
 * the shared footer, with special characters stripped last. buildText writes the order number,
 * source, table/account or customer block, dates and attendant. Settings read from the Pdv
 * singleton pick either grouped lines with quantities or one numbered line per unit. writeItem
 * recurses through sub-items, indents each level by two spaces, and decides when a sub-item
 * quantity is multiplied by its parent's.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderGroupItemsUtil;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderSchedulerEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

public class LayoutPrintOrderProduction implements LayoutPrint<Order> {

    @Override
    public String getTextToPrint(Order order) {
        System.out.println("LayoutPrintOrderProduction.getTextToPrint() " + order.getAccountCustomerName());
        StringBuilder builder = new StringBuilder();
        // The store is read up front but used only by the footer at the end.
        Store store = Pdv.getInstance().getSettingsController().getStore();

        if (StringsUtil.isValid(order.getStoreName())) {
            builder.append(StringsUtil.fillCenter(order.getStoreName(), 40, " ")).append("\n");
        }

        builder.append(StringsUtil.fillCenter("=== PRODUÇÃO ===", 40, " ")).append("\n");

        // Cancellation wins: a canceled order that is also modified gets only the status warnings.
        if (order.getStatus().equals(OrderStatusEnum.CANCELED)) {
            LayoutPrintUtil.writeOrderStatusWarnings(builder, order);
        } else if (order.isModified()) {
            LayoutPrintUtil.writeOrderModificationWarnings(builder, order);
        }

        builder.append(buildText(order));

        builder.append("\n");
        LayoutPrintUtil.writeFooterData(builder, store, order.isReprinted());
        // The cleanup runs once over the whole assembled text, so the titles, body and footer all
        // pass through it.
        return StringsUtil.removeSpecialCharacters(builder.toString());
    }

    /**
     * Returns only the body; getTextToPrint wraps it with the header, warnings and footer.
     */
    public String buildText(Order order) {
        StringBuilder builder = new StringBuilder();
        builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
        builder.append(StringsUtil.fillCenter("Pedido " + order.getWorkShiftCount(), 40, " "));
        builder.append(LayoutPrintUtil.TEXTO_NORMAL);
        builder.append("\n");

        // Concatenating with "" turns the source into its string form; a valid external id is
        // appended in parentheses, giving a line like "SOURCE (123)".
        String stSource = order.getSourceId() + "";
        if (StringsUtil.isValid(order.getExternalId())) {
            stSource += " (" + order.getExternalId() + ")";
        }
        builder.append(StringsUtil.fillCenter(stSource, 40, " ")).append("\n");

        // Table and account orders get a dashed block with table and/or account and the account
        // customer name. Other orders go to writeClientData, which also prints pickup or delivery.
        if (order.getSourceId().isTableOrAccountOrder()) {
            builder.append("\n").append(StringsUtil.replicate('-', 40));
            if (order.getTable() != null) {
                builder.append("\n").append(StringsUtil.fillCenter("MESA: " + order.getTable(), 40, " "));
            }
            if (order.getAccount() != null) {
                builder.append("\n").append(StringsUtil.fillCenter("COMANDA: " + order.getAccount(), 40, " "));
            }
            builder.append("\n").append(StringsUtil.replicate('-', 40));
            if (StringsUtil.isValid(order.getAccountCustomerName())) {
                builder.append("\n").append(StringsUtil.fillCenter("Cliente: " + order.getAccountCustomerName().toUpperCase(), 40, " "));
            }
        } else {
            writeClientData(builder, order);
        }

        builder.append("\n");

        // Unscheduled orders show the creation time with seconds and an optional forecast.
        // Scheduled orders get a bold banner that shows the creation date as the time, in HH:mm
        // dd/MM order.
        if (order.getScheduled() != OrderSchedulerEnum.SCHEDULED) {
            builder.append("Dt.Criação:  ").append(new SimpleDateFormat("dd/MM HH:mm:ss").format(order.getCreatedDate())).append("\n");
            if (order.getDeliveryForecastDate() != null) {
                builder.append("Dt.Previsão: ").append(new SimpleDateFormat("dd/MM HH:mm").format(order.getDeliveryForecastDate())).append("\n");
            }
        } else {
            builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
            builder.append(StringsUtil.fillCenter("PEDIDO AGENDADO", 40, " "));
            builder.append("\n");
            builder.append(StringsUtil.fillCenter("Horário: " + new SimpleDateFormat("HH:mm dd/MM").format(order.getCreatedDate()), 40, " "));
            builder.append(LayoutPrintUtil.TEXTO_NORMAL);
            builder.append("\n");
        }

        if (order.getStatusUser() != null) {
            builder.append("Atendente: ").append(order.getStatusUser().getName()).append("\n");
        }

        builder.append(StringsUtil.replicate('=', 40)).append("\n");

        // These settings are read once per ticket; writeItem reads the grouping setting again on
        // its own for sub-items.
        boolean isGroupItensWithQuantity = Pdv.getInstance().getSettingsController().isPrintProductionViaGroupItems();
        boolean isPrintProductionExtraSize = Pdv.getInstance().getSettingsController().isPrintProductionViaFontExtraSize();
        boolean isPrintMultiplyQuantityInSubItens = Pdv.getInstance().getSettingsController().isPrintProductionMultiplyQuantityInSubItens();

        // In split mode the index numbers each printed line; in grouped mode it still increments,
        // but the root line shows the quantity instead.
        int index = 1;
        // Expanded font covers the whole item list and is switched back to normal after the loops.
        if (isPrintProductionExtraSize) {
            builder.append(LayoutPrintUtil.TEXTO_EXP);
        }
        if (isGroupItensWithQuantity) {
            builder.append("Qtd | Item");
            List<OrderItem> groupItems = OrderGroupItemsUtil.toGroupItems(order.getItems());
            // Each grouped item passes its own quantity as the amount. Multiplying sub-item
            // quantities is forced on when the merchant id is 274, 294 or 296; otherwise it
            // follows the setting.
            for (OrderItem item : groupItems) {
                builder.append("\n");
                // Alguns lojistas sempre multiplicam a quantidade nos subitens
                writeItem(index++, builder, item, item.getQuantity(), "", isGroupItensWithQuantity, 0, order.getMerchantId() == 274
                        || order.getMerchantId() == 294 || order.getMerchantId() == 296 ? true : isPrintMultiplyQuantityInSubItens);
            }
        } else {
            builder.append("Nro | Item");
            for (OrderItem item : order.getItems()) {
                // Rounding DOWN at 5 decimals keeps repeated subtraction of 1 from drifting. A
                // quantity of 2.5 yields lines for 1, 1 and then 0.5, each with its own number.
                MathObject amount = new MathObject(item.getQuantity(), RoundingMode.DOWN, 5);
                while (amount.getValue() > 0) {
                    if (amount.getValue() < 1) {
                        builder.append("\n");
                        // Split mode always passes false for multiplication, so sub-items keep
                        // their own quantities whatever the setting says.
                        writeItem(index++, builder, item, amount.getValue(), "", isGroupItensWithQuantity, 0, false);
                        // Setting the value to zero ends the loop after the fractional remainder
                        // is printed.
                        amount.setValue(0.0);
                    } else {
                        builder.append("\n");
                        writeItem(index++, builder, item, 1.0, "", isGroupItensWithQuantity, 0, false);
                        amount = MathCalculate.substract(amount, 1.0);
                    }
                }
            }
        }
        if (isPrintProductionExtraSize) {
            builder.append(LayoutPrintUtil.TEXTO_NORMAL);
        }

        // The order observation is framed by rows of asterisks and printed in bold.
        if (StringsUtil.isValid(order.getObservation())) {
            builder.append("\n\n").append(StringsUtil.replicate('*', 40)).append("\n");
            builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
            builder.append(order.getObservation());
            builder.append(LayoutPrintUtil.TEXTO_NORMAL);
            builder.append("\n").append(StringsUtil.replicate('*', 40));
        }
        return builder.toString();
    }

    /**
     * Root items continue the line the caller already opened; sub-items open their own line with
     * padding. The amount is printed only for sub-items, and the same index is passed unchanged to
     * every child.
     */
    private void writeItem(int index, StringBuilder builder, OrderItem item, double amount, String padding, boolean printQtd, int flavorsCount, boolean multiplyQtdSubitem) {
        if (item.isRoot()) {
            if (printQtd) {
                // The prefix is padded to 4 columns: the item quantity followed by " x" in grouped
                // mode, or the index followed by ")" otherwise.
                builder.append(StringsUtil.fillRight(DoubleUtil.toString(item.getQuantity()) + " x", 4)).append("").append(item.getProductName().toUpperCase());
            } else {
                builder.append(StringsUtil.fillRight(Integer.toString(index) + ")", 4)).append("").append(item.getProductName().toUpperCase());
            }
            if (StringsUtil.isValid(item.getObservation())) {
                builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
                builder.append(" (").append(item.getObservation()).append(")");
                builder.append(LayoutPrintUtil.TEXTO_NORMAL);
            }
        } else {
            builder.append("\n").append(padding);
            // The flavor count goes to getQuantityString; when it returns an invalid string, the
            // quantity and " x " are left out.
            String amountString = OrderItem.getQuantityString(amount, flavorsCount);

            if (StringsUtil.isValid(amountString)) {
                builder.append(amountString);
                builder.append(" x ");
            }
            builder.append(item.getProductName().toUpperCase());
        }

        List<OrderItem> subItems = item.getSubItems();
        if (subItems != null) {
            // Grouping is read again here rather than taken from the printQtd parameter.
            boolean isGroupItensWithQuantity = Pdv.getInstance().getSettingsController().isPrintProductionViaGroupItems();

            if (isGroupItensWithQuantity) {
                System.out.println("LayoutPrintOrderProduction.writeItem ANTES () " + subItems);
                // In grouped mode the children are grouped too and printed with printQtd true and
                // no flavor count. With multiplication on, a sub-item of 2 under a parent of 3
                // prints 6. Deeper levels receive false, so only one level is multiplied.
                List<OrderItem> subGroupItems = OrderGroupItemsUtil.toGroupItems(subItems);
                System.out.println("LayoutPrintOrderProduction.writeItem() " + subGroupItems);
                for (OrderItem subItem : subGroupItems) {
                    double subQtd = subItem.getQuantity();
                    if (multiplyQtdSubitem) {
                        subQtd = subQtd * item.getQuantity();
                    }
                    writeItem(index, builder, subItem, subQtd, padding + "  ", true, 0, false);
                }
            } else {
                List<OrderItem> flavors;

                // Flavors are counted only among the direct children. If any flavor exists, no
                // child is multiplied, and the count reaches every child's quantity string, flavor
                // or not.
                flavors = subItems.stream().filter(e -> e.getType() == VariationType.FLAVOR.getValue()).collect(Collectors.toList());

                for (OrderItem subItem : subItems) {
                    double subQtd = subItem.getQuantity();
                    if (multiplyQtdSubitem && flavors.size() == 0) {
                        subQtd = subQtd * item.getQuantity();
                    }

                    writeItem(index, builder, subItem, subQtd, padding + "  ", false, flavors.size(), false);
                }
            }
        }
    }

    /**
     * A customer object takes precedence over the account customer name. Its dashed header and
     * newline are written even when the name itself is invalid.
     */
    private void writeClientData(StringBuilder builder, Order order) {

        Customer customer = order.getCustomer();
        if (customer != null) {
            builder.append(StringsUtil.fillCenter(" Cliente ", 40, "-")).append("\n");
            String nameCorporateName = customer.getName();
            if (StringsUtil.isValid(nameCorporateName)) {
                builder.append(StringsUtil.fillCenter(nameCorporateName.toUpperCase(), 40, " "));
            }
            builder.append("\n");
        } else if (StringsUtil.isValid(order.getAccountCustomerName())) {
            builder.append(StringsUtil.fillCenter("Cliente: " + order.getAccountCustomerName().toUpperCase(), 40, " "));
            builder.append("\n");
        }

        // Any type other than TAKE_AWAY prints as delivery. No newline follows this line;
        // buildText adds one afterwards.
        if (order.getType().equals(OrderDeliveryTypeEnum.TAKE_AWAY)) {
            builder.append(StringsUtil.fillCenter("--- RETIRADA NA LOJA ---", 40, " "));
        } else {
            builder.append(StringsUtil.fillCenter("--- DELIVERY ---", 40, " "));
        }
    }

}
