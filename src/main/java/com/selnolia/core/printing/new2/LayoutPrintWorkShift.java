/*
 * Builds the 40-column text receipt printed when a work shift is closed. getTextToPrint writes a
 * bold centered title, then the store header taken from the settings' store, then the shift body,
 * then the footer. It then strips special characters from the finished text. The body reads
 * counts, totals and lists from the WorkShift. Settings flags read through the Pdv singleton
 * decide whether the delivery-man summary and the sold-items list are added. The two timestamp
 * formatters are instance fields reused on every call.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.workshift.WorkShift;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LayoutPrintWorkShift implements LayoutPrint<WorkShift> {

	/**
	 * Formats the opening and closing instants as hour:minute followed by day/month/year.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM/yyyy");
	/**
	 * Hour and minute only, used for the time of each removed table item.
	 */
	private SimpleDateFormat sdHH = new SimpleDateFormat("HH:mm");

	@Override
	public String getTextToPrint(WorkShift work) {
		StringBuilder builder = new StringBuilder();
		// The bold code covers only the title; the normal code switches back before the store
		// header, so everything after prints unemphasized.
		builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
		builder.append(StringsUtil.fillCenter("FECHAMENTO DE TURNO", 40, " "));
		builder.append(LayoutPrintUtil.TEXTO_NORMAL).append("\n");
		writeStoreData(builder);
		builder.append("\n");
		writeBodyText(work, builder);
		builder.append("\n");
		writeFooterData(builder);
		// Filtering runs once on the fully assembled text rather than on each field.
		return StringsUtil.removeSpecialCharacters(builder.toString());
	}

	/**
	 * Most rows pair a label padded to 32 columns with a value in 8 columns, so each row spans the
	 * same 40 columns as the separators.
	 */
	private void writeBodyText(WorkShift work, StringBuilder st) {
		st.append(StringsUtil.replicate('=', 40)).append("\n");
		st.append(StringsUtil.fillRight("Turno:", 12)).append(work.getId()).append("\n");

		st.append(StringsUtil.fillRight("Abertura:", 12)).append(sd.format(work.getOpeningDate()))
				.append("\n");
		if (work.getUserOpened() != null) {
			st.append(StringsUtil.fillRight("Operador:", 12)).append(work.getUserOpened().getName(true))
					.append("\n");
		}

		// An open shift has no closing date, so the label prints with an empty value instead of
		// formatting null.
		st.append(StringsUtil.fillRight("Fechamento:", 12))
				.append(((work.getClosingDate() != null) ? sd.format(work.getClosingDate()) : ""))
				.append("\n");
		if (work.getUserClosed() != null) {
			st.append(StringsUtil.fillRight("Operador:", 12)).append(work.getUserClosed().getName(true))
					.append("\n");
		}

		st.append(StringsUtil.fillCenter("--- Vendas ---", 40, "-")).append("\n");
		st.append(StringsUtil.fillRight("DESCRICAO", 32));
		st.append(StringsUtil.fillLeft("QTD", 8));
		st.append("\n");
		// One row per order source with its count; rows follow the map's own iteration order,
		// since nothing here sorts them.
		Map<OrderSourceEnum, Integer> mapOrdersSourceCount = work.getMapOrdersSourceCount();
		for (Map.Entry<OrderSourceEnum, Integer> entry : mapOrdersSourceCount.entrySet()) {
			st.append(StringsUtil.fillRight(entry.getKey().getDescription() + " (+)", 32));
			st.append(StringsUtil.fillLeft(String.valueOf(entry.getValue()), 8)).append("\n");
		}

		st.append(StringsUtil.fillLeft("--", 40)).append("\n");
		// The three count rows read as a sum (total minus canceled equals confirmed), but each
		// number comes straight from the WorkShift and none is computed here.
		st.append(StringsUtil.fillRight("Número de Vendas (=)", 32));
		st.append(StringsUtil.fillLeft(String.valueOf(work.getCountTotal()), 8)).append("\n");
		st.append(StringsUtil.fillRight("Canceladas  (-)", 32));
		st.append(StringsUtil.fillLeft(String.valueOf(work.getCountCancel()), 8)).append("\n");
		st.append(StringsUtil.fillRight("Confirmadas (=)", 32));
		st.append(StringsUtil.fillLeft(String.valueOf(work.getCountFinished()), 8)).append("\n");


		st.append(StringsUtil.fillLeft("--", 40)).append("\n");
		// Money values go through DoubleUtil.toString and must fit the 8-column value cell to keep
		// the row at 40 columns.
		st.append(StringsUtil.fillRight("Total Produtos Vendidos (+)", 32));
		st.append(StringsUtil.fillLeft(DoubleUtil.toString(work.getTotalProductFinished()), 8))
				.append("\n");
		st.append(StringsUtil.fillRight("Total Entrega (+)", 32));
		st.append(StringsUtil.fillLeft(DoubleUtil.toString(work.getTotalDeliveryfee()), 8)).append("\n");
		st.append(StringsUtil.fillRight("Total Serviço (+)", 32));
		st.append(StringsUtil.fillLeft(DoubleUtil.toString(work.getTotalService()), 8)).append("\n");
		st.append(StringsUtil.fillRight("Total Descontos (-)", 32));
		st.append(StringsUtil.fillLeft(DoubleUtil.toString(work.getTotalDiscount()), 8)).append("\n");
		st.append(StringsUtil.fillRight("Total Vendas do turno(=)", 32));
		st.append(StringsUtil.fillLeft(DoubleUtil.toString(work.getTotalFinished()), 8)).append("\n");

		st.append(StringsUtil.fillRight("--", 40)).append("\n");
		st.append(StringsUtil.fillRight("Vendas com telentrega", 32));
		st.append(StringsUtil.fillLeft(String.valueOf(work.getCountDeliveries()), 8)).append("\n");
		st.append(StringsUtil.fillRight("Vendas com retirada/loja", 32));
		st.append(StringsUtil.fillLeft(String.valueOf(work.getCountInStore()), 8)).append("\n");
		st.append(StringsUtil.fillRight("--", 40)).append("\n");
		st.append(StringsUtil.fillRight("Total de pagamentos online", 32));
		st.append(StringsUtil.fillLeft(DoubleUtil.toString(work.getTotalOnlinePayments()), 8))
				.append("\n\n");

		// The order-cancellation section always prints, with a placeholder line when empty; the
		// table-item section below prints only when its log has entries.
		writeCancelations(work, st);

		if (!work.getLogTableItemsRemoved().isEmpty()) {
			writeCancelationsItems(work, st);
		}

		// Each optional section needs both its settings flag and a non-empty list, so an enabled
		// setting with no data prints nothing.
		if (Pdv.getInstance().getSettingsController().isWorkShiftPrintDeliveryManResume()
				&& !work.getDeliveryManDeliveries().isEmpty()) {
			{
				LayoutPrintUtil.writeDeliveryManResume(work.getDeliveryManDeliveries(), st);
			}

		}

		if (Pdv.getInstance().getSettingsController().isWorkShiftPrintSalesItems()
				&& !work.getItemsSale().isEmpty()) {
			writeItemsSales(work, st);
		}

	}


	/**
	 * Column widths 20 + 12 + 8 add up to the 40-column line; the first cell joins the order's
	 * shift sequence number with its cancel observation.
	 */
	private void writeCancelations(WorkShift work, StringBuilder st) {

		st.append(StringsUtil.fillCenter("--- Cancelamentos Pedidos ---", 40, "-")).append("\n");
		if (!work.getOrdersCancels().isEmpty()) {
			st.append(StringsUtil.fillRight("Venda", 20));
			st.append(StringsUtil.fillRight("Operad.", 12));
			st.append(StringsUtil.fillLeft("Valor.", 8));
			st.append("\n");
			st.append(StringsUtil.replicate('-', 40)).append("\n");
			for (Order order : work.getOrdersCancels()) {
				st.append(StringsUtil.fillRight(order.getWorkShiftCount() + " - " + order.getObservationCancel(),
						20));
				if (order.getStatusUser() != null) {
					st.append(StringsUtil.fillRight(order.getStatusUser().getName(true), 12));
				} else {
					// A placeholder keeps the operator column aligned when no status user is
					// recorded.
					st.append(StringsUtil.fillRight("....", 12));
				}
				st.append(StringsUtil.fillLeft(DoubleUtil.toString(order.getTotal()), 8)).append("\n");
			}
		} else {
			st.append(StringsUtil.fillCenter(" sem cancelamentos no turno ", 40, " ")).append("\n");
		}
	}


	/**
	 * Each row puts the removal time and product name in a 28-column cell and the operator in a
	 * 12-column cell, 40 columns in all.
	 */
	private void writeCancelationsItems(WorkShift work, StringBuilder st) {

		st.append(StringsUtil.fillCenter("--- Cancelamentos de itens nas Mesas ---", 40, "-")).append("\n");
		if (!work.getLogTableItemsRemoved().isEmpty()) {
			st.append(StringsUtil.fillRight("Hora", 6));
			st.append(StringsUtil.fillRight("Item", 22));
			st.append(StringsUtil.fillLeft("Oper.", 12));
			st.append("\n");
			st.append(StringsUtil.replicate('-', 40)).append("\n");
			for (OrderLog log : work.getLogTableItemsRemoved()) {

				// Entries without a product are skipped, so fewer rows can print than the log
				// holds.
				if (log.getProduct() == null) {
					continue;
				}

				String prodName = log.getProduct().getName();
				// Cutting at 21 keeps the 5-character time, a space and the name within 27
				// characters, leaving at least one pad column in the 28-column cell; a
				// 30-character name prints only its first 21.
				if (prodName.length() > 21) {
					prodName = prodName.substring(0, 21);
				}


				st.append(StringsUtil.fillRight(sdHH.format(log.getCreatedAt()) + " " + prodName, 28));

				if (log.getUser() != null) {
					st.append(StringsUtil.fillLeft(log.getUser().getName(true), 12));
				} else {
					st.append(StringsUtil.fillLeft("....", 12));
				}
				st.append("\n");
			}
		} else {
			st.append(StringsUtil.fillCenter(" sem cancelamentos no turno ", 40, " ")).append("\n");
		}


	}

	/**
	 * Lists every sold item with its quantity in a 34 + 6 column layout.
	 */
	private void writeItemsSales(WorkShift work, StringBuilder st) {

		st.append(StringsUtil.fillCenter("--- Produtos vendidos ---", 40, "-")).append("\n");
		st.append(StringsUtil.fillRight("Item", 34));
		st.append(StringsUtil.fillLeft("Qtd", 6));
		st.append("\n");
		st.append(StringsUtil.replicate('-', 40)).append("\n");
		for (OrderItem item : work.getItemsSale()) {

			String prodName = item.getProduct().getName();
			// Names are capped at 30 characters inside a 34-column cell, so at least four columns
			// separate a name from its quantity.
			if (prodName.length() > 30) {
				prodName = prodName.substring(0, 30);
			}
			st.append(StringsUtil.fillRight(prodName, 34));
			// Quantity is a double, formatted by DoubleUtil so fractional amounts can print.
			st.append(StringsUtil.fillLeft(DoubleUtil.toString(item.getQuantity()), 6)).append("\n");
		}
	}

	/**
	 * The store name line ends with a newline, but the CNPJ/IE text adds none, while the phone and
	 * address each start with their own newline; with no CNPJ or IE a blank line therefore appears
	 * between the name and the phone.
	 */
	protected void writeStoreData(StringBuilder builder) {
		Store branch = Pdv.getInstance().getSettingsController().getStore();
		builder.append(StringsUtil.fillCenter(branch.getName().toUpperCase(), 40, " ")).append("\n");
		writeCnpjIE(branch, builder);
		if (StringsUtil.isValid(branch.getPhone())) {
			builder.append("\n").append("FONE: ").append(branch.getPhone(true));
		}
		Address address = branch.getAddress();
		if (!address.isEmpty()) {
			// A multi-line address is flattened onto one line by turning its newlines into spaces.
			builder.append("\n").append(address.toString().replace("\n", " "));
		}
	}

	/**
	 * When only the IE is present the line starts with a space before 'IE:'; when neither is
	 * present nothing is written.
	 */
	private void writeCnpjIE(Store branch, StringBuilder builder) {
		StringBuilder cnpjBuilder = new StringBuilder();
		if (StringsUtil.isValid(branch.getCnpj())) {
			cnpjBuilder.append("CNPJ: ");
			cnpjBuilder.append(branch.getCnpj(true));
		}
		if (StringsUtil.isValid(branch.getIe())) {
			cnpjBuilder.append(" IE: ").append(branch.getIe());
		}
		builder.append(cnpjBuilder.toString());
	}

	/**
	 * The print timestamp includes seconds and uses a new formatter on each call; the version text
	 * is centered between dash rules.
	 */
	protected void writeFooterData(StringBuilder builder) {
		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		builder.append(StringsUtil.fillCenter(
				"Impresso em " + new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date()), 40, " "))
				.append("\n");
		builder.append(StringsUtil.replicate('-', 40)).append("\n");
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("SALESPOINT | salespoint.example |");
		strBuilder.append(" ").append(VersionDescriptor.getFullApplicationVersion());
		builder.append(StringsUtil.fillCenter(strBuilder.toString(), 40, " ")).append("\n");
		builder.append(StringsUtil.replicate('-', 40));

		builder.append("\n");
		builder.append("\n");
		// With paper cut enabled the text ends with four newlines and then the cut code; otherwise
		// it ends with just two newlines.
		if (Pdv.getInstance().getSettingsController().isConfigPrintPapperCut()) {
			builder.append("\n");
			builder.append("\n");
			builder.append(LayoutPrintUtil.CUT_PAPPER);
		}
	}
}
