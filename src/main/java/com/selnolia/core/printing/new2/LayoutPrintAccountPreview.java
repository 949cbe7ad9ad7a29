/*
 * Renders a 40-column account summary for an OrderPrintingAccount. It writes a header with the
 * main order's opening time, then one block per order with its table, account, customer, grouped
 * items and totals. It ends with the account-wide service charge and total and the store footer.
 * Store data and settings are read from the Pdv singleton at print time, item lines are delegated
 * to LayoutPrintUtil.writeItem, and the finished text passes through
 * StringsUtil.removeSpecialCharacters.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderGroupItemsUtil;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class LayoutPrintAccountPreview implements LayoutPrint<OrderPrintingAccount> {
	
	/**
	 * Amounts go through StringsUtil.fillLeft with a width of 40 minus the label length, so each
	 * label and amount share one 40-column line; "TOTAL DA CONTA" has 14 characters, which leaves
	 * a width of 26 for the amount.
	 */
	public String getTextToPrint(OrderPrintingAccount accountPrint, boolean withTitleBold) {
		StringBuilder builder = new StringBuilder();
		
		Store store = Pdv.getInstance().getSettingsController().getStore();
		
		//Dados da Account e Clientes Orders		
		builder.append(buildText(accountPrint.getOrderMain(), accountPrint.getOrders(), store, withTitleBold));
		builder.append("\n").append("Taxa de Serviço").append(StringsUtil.fillLeft(DoubleUtil.toString(accountPrint.getTotalService()), 40 - "Taxa de Serviço".length())).append("\n");
		builder.append("\n");
		builder.append("TOTAL DA CONTA").append(StringsUtil.fillLeft(DoubleUtil.toString(accountPrint.getTotal()), 40 - "TOTAL DA CONTA".length())).append("\n");
		
		LayoutPrintUtil.writeFooterData(builder, store, false);
		
		StringBuilder printingName = new StringBuilder("ResumoConta_");
		printingName.append(accountPrint.getOrderMain().getId());
		return StringsUtil.removeSpecialCharacters(builder.toString());
	}
	
	@Override
	public String getTextToPrint(OrderPrintingAccount accountPrint) {
		return getTextToPrint(accountPrint, true);
	}
	
	/**
	 * Each order in ordersBody gets its own block, closed by a 40-dash rule. The main order only
	 * supplies the header, so its items appear only if it is also in ordersBody.
	 */
	public String buildText(Order orderMain, List<Order> ordersBody, Store store, boolean withTitleBold ) {
		StringBuilder builder = new StringBuilder("\n");
		writeOrderHeader(builder, orderMain, withTitleBold);
		builder.append("\n").append(StringsUtil.replicate('-', 40)).append("\n");
		for (Order orderBody : ordersBody) {
			StringBuilder st = new StringBuilder();
			// Table and account labels share one centered line; when both are missing, an empty
			// string is centered.
			if (orderBody.getTable() != null) {
				st.append("Mesa: ").append(orderBody.getTable().getName()).append("  ");	
			}
			if (orderBody.getAccount() != null) {
				st.append("Comanda: ").append(orderBody.getAccount().getName());
			}
			builder.append(StringsUtil.fillCenter(st.toString(), 40, " ")).append("\n");
			if (StringsUtil.isValid(orderBody.getAccountCustomerName())) {
				builder.append(StringsUtil.fillCenter("Cliente: " + orderBody.getAccountCustomerName(), 40, " ")).append("\n");
			}
			writeItens(builder, orderBody);
			writeTotals(builder, orderBody);
			builder.append("\n").append(StringsUtil.replicate('-', 40)).append("\n");
		}
		return builder.toString();
	}

	private void writeTotals(StringBuilder builder, Order order) {
		builder.append("\n\n").append("Produtos").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getProductTotal()), 40 - "Produtos".length()));
		builder.append("\n\n").append("Taxa de Serviço").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getTotalService()), 40 - "Taxa de Serviço".length()));
		// The pad width uses the length of "Total", which equals that of the printed "TOTAL",
		// giving 35.
		builder.append("\n").append("TOTAL").append(StringsUtil.fillLeft(DoubleUtil.toString(order.getTotal()), 40 - "Total".length()));
	}

	private void writeOrderHeader(StringBuilder builder, Order order, boolean withTitleBold) {
		// The bold and normal markers wrap only the title text, so the date line that follows is
		// always printed in normal weight.
		if (withTitleBold) { builder.append(LayoutPrintUtil.TEXTO_NEGRITO); }
		builder.append(StringsUtil.fillCenter("CONFERENCIA DE CONTA", 40, " "));
		if (withTitleBold) { builder.append(LayoutPrintUtil.TEXTO_NORMAL); }
		builder.append("\n");
		// The opening time comes from the main order's createdDate, formatted as day/month/year
		// with seconds.
		builder.append(StringsUtil.fillCenter("Abertura: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(order.getCreatedDate()), 40, " ")).append("\n");
	}

	private void writeItens(StringBuilder builder, Order order) {
		// Items are grouped by OrderGroupItemsUtil first, so the loop prints grouped lines rather
		// than the raw item list.
		List<OrderItem> itens = OrderGroupItemsUtil.toGroupItems(order.getItems());
		// This setting is read once per order and combined with the merchant check in the loop to
		// choose the last writeItem flag.
		boolean isPrintMultiplyQuantityInSubItens = Pdv.getInstance().getSettingsController().isPrintClientMultiplyQuantityInSubItens();
		builder.append(StringsUtil.replicate('-', 40));
		for (int i = 0; i < itens.size(); i++) {
			OrderItem item = itens.get(i);
			// merchant 274 always multiplies quantities in sub-items
			LayoutPrintUtil.writeItem(builder, item, item.getQuantity(), "", false, false, 0, false, (order.getMerchantId() ==274 || isPrintMultiplyQuantityInSubItens));	
		}
	}
}
