/*
 * Builds the plain-text customer receipt for an order on a 40-column layout. getTextToPrint reads
 * the store and print settings from the Pdv singleton and calls buildText for the body. It then
 * appends the store footer and, when configured, a delivery-man receipt through LayoutPrintUtil,
 * and passes the whole text through StringsUtil.removeSpecialCharacters. buildText fills one
 * shared StringBuilder in a fixed order: store data, warnings, header, client, observation, items,
 * totals, then payments. Bold passages are bracketed by the TEXTO_NEGRITO and TEXTO_NORMAL
 * markers.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderAddress;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSchedulerEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class LayoutPrintOrderClient implements LayoutPrint<Order> {

    /**
     * Settings are read from the Pdv singleton on every call, so a changed option affects the next
     * print without rebuilding this object.
     */
    @Override
    public String getTextToPrint(Order order) {
        StringBuilder builder = new StringBuilder();

        Store store = Pdv.getInstance().getSettingsController().getStore();
        builder.append(buildText(order, store));
        builder.append("\n");

        // The reprinted flag is passed on so the shared footer can mark reprints.
        LayoutPrintUtil.writeFooterData(builder, store, order.isReprinted());

        if (Pdv.getInstance().getSettingsController().isConfigPrintDeliveryManReceipt()) {
            LayoutPrintUtil.writeDeliveryManReceipt(builder, order, store);
        }

        StringBuilder printingName = new StringBuilder();
        printingName.append("Pedido ");
        printingName.append(order.getId());

        // The footer and delivery receipt are appended before the character filter runs, so the
        // filter applies to them as well as to the body.
        return StringsUtil.removeSpecialCharacters(builder.toString());
    }

    /**
     * Public so callers can get the body without footer or filtering; the store is passed in
     * rather than read here. The text starts with a newline.
     */
    public String buildText(Order order, Store store) {
        StringBuilder builder = new StringBuilder("\n");

        LayoutPrintUtil.writeStoreData(builder, store, order);
        builder.append("\n");

        builder.append("\n");

        // Cancellation takes precedence: a canceled order that was also modified gets only the
        // status warnings, never the modification warnings.
        if (order.getStatus().equals(OrderStatusEnum.CANCELED)) {
            LayoutPrintUtil.writeOrderStatusWarnings(builder, order);
        } else if (order.isModified()) {
            LayoutPrintUtil.writeOrderModificationWarnings(builder, order);
        }

        writeOrderHeader(builder, order);

        writeClientData(builder, order);

        // No newline follows the observation because the separator block below starts with one.
        if (StringsUtil.isValid(order.getObservation())) {
            builder.append("\n");
            builder.append(StringsUtil.fillCenter("OBS", 40, "-"));
            builder.append("\n");
            builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
            builder.append(order.getObservation());
            builder.append(LayoutPrintUtil.TEXTO_NORMAL);
        }

        builder.append("\n");
        builder.append(StringsUtil.replicate('=', 40));
        builder.append("\n");

        writeItens(builder, order);

        builder.append("\n");
        builder.append(StringsUtil.replicate('-', 40));
        builder.append("\n");

        writeTotals(builder, order);

        builder.append(StringsUtil.fillCenter(" Formas de pagamento ", 40, "="));
        builder.append("\n");
        // Bold is switched on here and stays on through the paid notice and every payment line
        // until TEXTO_NORMAL is appended after writePayments.
        builder.append(LayoutPrintUtil.TEXTO_NEGRITO);

        // The already-paid banner needs both conditions: the online payment status is DONE and at
        // least one payment has an online method key.
        if (order.getPaidOnline() == OrderPaymentStatusEnum.DONE && isPaymentMethodOnline(order)) {
            builder.append("\n");
            builder.append(StringsUtil.fillCenter("PAGAMENTO JÁ EFETUADO - NÃO COBRAR", 40, "*"));
            builder.append("\n");
        }
        writePayments(builder, order);

        builder.append(LayoutPrintUtil.TEXTO_NORMAL);

        return builder.toString();
    }

    /**
     * Compares each payment's method key, ignoring case, against a fixed list of online keys and
     * returns true as soon as any payment matches; an empty payment list gives false.
     */
    private boolean isPaymentMethodOnline(Order order) {
        OrderPayment op = order.getPayments().stream()
                .filter(u -> (u.getMethodKey().equalsIgnoreCase("ifood") ||
                        u.getMethodKey().equalsIgnoreCase("online") ||
                        u.getMethodKey().equalsIgnoreCase("rappi") ||
                        u.getMethodKey().equalsIgnoreCase("99food") ||
                        u.getMethodKey().equalsIgnoreCase("ubereats") ||
                        u.getMethodKey().equalsIgnoreCase("pix_online")))
                .findFirst()
                .orElse(null);

        if (op != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes one line per payment: the method name, a colon and the value left-padded to 40 minus
     * the label length minus one for the colon. For example, an 8-character name leaves 31 columns
     * for the value, so the line fills 40 columns.
     */
    private void writePayments(StringBuilder builder, Order order) {
        for (OrderPayment payment : order.getPayments()) {
            String description = payment.getMethodName();
            // The "(Já pago)" suffix is added only for scheduled orders with an advance payment.
            // It lengthens the label and so narrows the padded value field.
            if ((order.getScheduled() == OrderSchedulerEnum.SCHEDULED) && (payment.isAdvancePayment())) {
                description += "(Já pago)";
            }
            builder
                    .append(description)
                    .append(":")
                    .append(StringsUtil.fillLeft(DoubleUtil.toString(payment.getValue()), 40 - description.length() - 1))
                    .append("\n");

            if (StringsUtil.isValid(payment.getAuthNumber())) {
                builder.append(" Núm. Aut. " + payment.getAuthNumber());
                builder.append("\n");
            }

        }

        // Only a shortfall is printed. For a total of 50.00 with 30.00 paid, FALTA PAGAR shows
        // 20.00. An overpayment prints nothing here and is covered by the change line.
        if (order.getTotalPayment() < order.getTotal()) {
            builder.append("\n");
            builder.append("FALTA PAGAR:").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getTotal() - order.getTotalPayment()), 40 - "FALTA PAGAR:".length()));
        }

        // Change is printed only when it is strictly positive, so zero or negative change is
        // silent.
        if (order.getTotalChange() > 0) {
            builder.append("\n");
            builder.append("Valor do Troco:").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getTotalChange()), 40 - "Valor do Troco:".length()));
        }
    }

    /**
     * Each line pads its value to fill 40 columns after the label. The Total line prints
     * order.getTotal() as stored rather than summing the three lines above.
     */
    private void writeTotals(StringBuilder builder, Order order) {
        builder.append("Produtos:").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getProductTotal()), 40 - "Produtos:".length())).append("\n");
        builder.append("Frete:").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getDeliveryFee()), 40 - "Frete:".length())).append("\n");
        builder.append("Desconto:").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getDiscount()), 40 - "Desconto:".length())).append("\n");
        builder.append(StringsUtil.replicate('-', 40)).append("\n");
        builder.append("Total:").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getTotal()), 40 - "Total:".length())).append("\n");
    }

    /**
     * The order number shown in bold is the work shift count, not the order id. Below it comes the
     * source id, centered, with the label in parentheses when present.
     */
    private void writeOrderHeader(StringBuilder builder, Order order) {
        builder.append(StringsUtil.fillCenter("Nao e documento fiscal", 40, " "));
        builder.append("\n");
        builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
        builder.append(StringsUtil.fillCenter("PEDIDO " + order.getWorkShiftCount(), 40, " "));
        builder.append(LayoutPrintUtil.TEXTO_NORMAL);
        builder.append("\n");
        String stSource = "" + order.getSourceId();

        if (StringsUtil.isValid(order.getLabel())) {
            stSource += " (" + order.getLabel() + ")";
        }
        builder.append(StringsUtil.fillCenter(stSource, 40, " "));
        builder.append("\n");

        // Unscheduled orders show the creation time with seconds and the forecast only if it is
        // set. Scheduled orders get a bold banner with a time formatted as hour first, taken from
        // getCreatedDate.
        if (order.getScheduled() != OrderSchedulerEnum.SCHEDULED) {
            builder.append("Dt.Criação:  ")
                    .append(new SimpleDateFormat("dd/MM HH:mm:ss").format(order.getCreatedDate()))
                    .append("\n");

            if (order.getDeliveryForecastDate() != null) {
                builder.append("Dt.Previsão: ")
                        .append(new SimpleDateFormat("dd/MM HH:mm").format(order.getDeliveryForecastDate()))
                        .append("\n");
            }
        } else {
            builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
            builder.append(StringsUtil.fillCenter("PEDIDO AGENDADO", 40, " "));
            builder.append("\n");
            builder.append(StringsUtil.fillCenter("Horário: " + new SimpleDateFormat("HH:mm dd/MM").format(order.getCreatedDate())
                    + "", 40, " "));
            builder.append(LayoutPrintUtil.TEXTO_NORMAL);
            builder.append("\n");
        }
    }

    /**
     * breakLine records whether something has already been written in this section, so a newline
     * is added only between parts and never before the first one.
     */
    private void writeClientData(StringBuilder builder, Order order) {
        boolean breakLine = false;
        Customer customer = order.getCustomer();
        if (customer != null) {

            builder.append(StringsUtil.fillCenter(" Cliente ", 40, "="));
            builder.append("\n");

            String nameCorporateName = customer.getName();
            customer.getCpf();
            customer.getEmail();

            if (StringsUtil.isValid(nameCorporateName)) {
                builder.append(StringsUtil.fillCenter(nameCorporateName.toUpperCase(), 40, " "));
                breakLine = true;
            }

            String phone = String.valueOf(customer.getMainPhone());
            if (StringsUtil.isValid(phone)) {
                if (breakLine == true) {
                    builder.append("\n");
                }
                builder.append("FONE: " + phone);
                breakLine = true;
            }

        }

        OrderAddress address = order.getAddress();
        if (address == null) {
            address = order.getAddress();
        }

        // Take-away wins over the address: a TAKE_AWAY order prints the counter pickup line even
        // when an address is present.
        if (order.getType().equals(OrderDeliveryTypeEnum.TAKE_AWAY)) {

            if (breakLine == true) {
                builder.append("\n");
            }
            builder.append(StringsUtil.fillCenter("--- RETIRADA NO BALCÃO ---", 40, " "));
            breakLine = true;

        } else if (address != null) {
            if (breakLine == true) {
                builder.append("\n");
            }
            builder.append(address.toString());
            breakLine = true;
        }

        // The account customer name is a fallback used only when the order has no customer record.
        if ((customer == null) && (StringsUtil.isValid(order.getAccountCustomerName()))) {
            builder.append("\n");
            builder.append(StringsUtil.fillCenter("Cliente: " + order.getAccountCustomerName().toUpperCase(), 40, " "));
        }
    }

    /**
     * Prints the column header, then hands each item to LayoutPrintUtil.writeItem with empty
     * padding. Both settings are read once before the loop, so every item uses the same values.
     */
    private void writeItens(StringBuilder builder, Order order) {
        builder.append("DESCRIÇÃO        QTD.   PR.VENDA   TOTAL");
        builder.append("\n");
        builder.append(StringsUtil.replicate('-', 40));

        boolean printQtdBeforeItem = Pdv.getInstance().getSettingsController().isPrintClientQtdBeforeItem();

        boolean isPrintMultiplyQuantityInSubItens = Pdv.getInstance().getSettingsController().isPrintClientMultiplyQuantityInSubItens();

        List<OrderItem> itens = order.getItems();
        for (int i = 0; i < itens.size(); i++) {
            // some merchants always get sub-item quantities multiplied, others only when configured
            LayoutPrintUtil.writeItem(builder, itens.get(i), "", false, printQtdBeforeItem, ((order.getMerchantId() == 274) || (order.getMerchantId() == 294) || (order.getMerchantId() == 296) || (isPrintMultiplyQuantityInSubItens)));
        }
    }

}
