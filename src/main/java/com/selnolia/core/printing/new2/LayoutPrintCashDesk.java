/*
 * Builds the plain-text cash desk closing receipt, laid out to 40 columns. getTextToPrint appends
 * a bold title, then the store header, the body and the footer to one StringBuilder, and then
 * passes the whole text through StringsUtil.removeSpecialCharacters. The body reads the desk's
 * totals and entries and lines them up under a system column and an operator column. Settings read
 * from the Pdv singleton decide three things: whether the online-payments notice is printed,
 * whether the courier and order-source resumes are printed, and whether a paper cut follows.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.cashdesk.OperationType;
import com.selnolia.core.store.Store;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class LayoutPrintCashDesk implements LayoutPrint<CashDesk> {

	/**
	 * Time-and-date pattern used for the opening and closing times; the footer builds its own
	 * formatter with seconds. SimpleDateFormat holds mutable state, so the factory creates a new
	 * layout on each call and this field is not shared between instances.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM/yyyy");

	@Override
	public String getTextToPrint(CashDesk cashDesk) {

		StringBuilder builder = new StringBuilder();

		// Only the title sits between the bold and normal markers; every later line is normal
		// weight.
		builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
		builder.append(StringsUtil.fillCenter("FECHAMENTO DE CAIXA", 40, " "));
		builder.append(LayoutPrintUtil.TEXTO_NORMAL);
		builder.append("\n");

		// writes the store data header
		writeStoreData(builder);
		builder.append("\n");
		// write the body (cashdesk data)
		writeBodyText(cashDesk, builder);
		builder.append("\n");
		// writes the footer
		writeFooterData(builder);

		// The cleanup runs over the entire assembled text, so the printer markers and the accented
		// labels added by the helpers also pass through it.
		return StringsUtil.removeSpecialCharacters(builder.toString());

	}

	private void writeBodyText(CashDesk cash, StringBuilder sb) {

		sb.append(StringsUtil.replicate('=', 40)).append("\n");
		// These header labels are padded to 12 columns and their values appended unpadded, so long
		// values are not cut to the 40-column width.
		sb.append(StringsUtil.fillRight("Caixa:", 12)).append(cash.getId()).append("\n");
		sb.append(StringsUtil.fillRight("Abertura:", 12)).append(sd.format(cash.getOpenedAt())).append("\n");
		sb.append(StringsUtil.fillRight("Fechamento:", 12)).append(sd.format(cash.getClosedAt())).append("\n");
		if (cash.getUser() != null) {
			sb.append(StringsUtil.fillRight("Operador:", 12)).append(cash.getUser().getName(true)).append("\n");
		}
		// Header
		sb.append(StringsUtil.fillCenter("--- Valores Informados ---", 40, "-")).append("\n");
		// Column header widths 20 + 10 + 10 add up to 40, and the money drawer row, the
		// other-payments rows and the totals row reuse these widths so their figures line up under
		// SISTEMA and OPERADOR.
		sb.append(StringsUtil.fillRight("DESCRICAO", 20));
		sb.append(StringsUtil.fillLeft("SISTEMA", 10));
		sb.append(StringsUtil.fillLeft("OPERADOR", 10));
		sb.append("\n");
		// Both totals are read up front because they feed the totals row and the difference result
		// further down.
		int totalSystem = cash.getTotalCashSystem();
		int totalUser = cash.getTotalCashUser();
		/*******************************************************/
		// DINHEIRO
		/*******************************************************/
		List<CashDeskEntry> entriesSales = new ArrayList<CashDeskEntry>();
		// Only SALE entries are collected here; withdrawal and deposit entries are listed later
		// straight from getEntries.
		for (CashDeskEntry entry : cash.getEntries()) {
			if (entry.getOperationType().equals(OperationType.SALE)) {
				entriesSales.add(entry);
			}
		}
		for (CashDeskEntry entry : entriesSales) {
			// The cash block is written once for each SALE entry whose payment key equals
			// "dinheiro" ignoring case. The four desk-level lines repeat with each such entry, and
			// only the drawer row uses that entry's own values. With no such entry, no cash block
			// is printed.
			if (entry.getPaymentKey().equalsIgnoreCase("dinheiro")) {
				sb.append(StringsUtil.fillCenter(" Dinheiro valores ", 40, " ")).append("\n");
				// Label 16, sign 4 and value 10 give 30 columns, so these figures sit under the
				// SISTEMA column.
				sb.append(StringsUtil.fillRight("Abertura", 16));
				sb.append(StringsUtil.fillLeft("(+)", 4));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(cash.getStartBalance()), 10)).append("\n");
				sb.append(StringsUtil.fillRight("Suprimentos", 16));
				sb.append(StringsUtil.fillLeft("(+)", 4));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(cash.getTotalDeposit()), 10)).append("\n");
				sb.append(StringsUtil.fillRight("Retiradas", 16));
				sb.append(StringsUtil.fillLeft("(-)", 4));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(cash.getTotalWithDrawal()), 10)).append("\n");
				sb.append(StringsUtil.fillRight("Vendas dinheiro", 16));
				sb.append(StringsUtil.fillLeft("(+)", 4));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(cash.getTotalMoneySales()), 10)).append("\n");
				sb.append(StringsUtil.fillLeft("--", 40)).append("\n");
				// Expected cash in the drawer (system) next to the counted amount (operator), in
				// the 20 + 10 + 10 layout of the header.
				sb.append(StringsUtil.fillRight("Dinheiro na gaveta", 20));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(entry.getValueSystem()), 10));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(entry.getValue()), 10)).append("\n");
			}
		}
		sb.append("\n");
		/*******************************************************/
		// Other than money and tef;
		/*******************************************************/
		List<CashDeskEntry> otherSales = entriesSales.stream()
			.filter(e -> !e.getPaymentKey().equalsIgnoreCase("dinheiro") && !e.isTef()).collect(Collectors.toList());
		// This list holds sales that are neither cash-keyed nor TEF, and the section heading is
		// printed only when it is non-empty. A cash-keyed entry flagged as TEF is still printed in
		// the cash block, and it also appears in the TEF section.
		if (!otherSales.isEmpty()) {
			sb.append(StringsUtil.fillCenter("Outros Pagamentos", 40, " ")).append("\n");
			for (CashDeskEntry entry : otherSales) {
				sb.append(StringsUtil.fillRight(entry.getDescription(), 20));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(entry.getValueSystem()), 10));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(entry.getValue()), 10)).append("\n");
			}
			sb.append("\n");
		}
		/*******************************************************/
		// TEF
		/*******************************************************/
		List<CashDeskEntry> tefSales = entriesSales.stream().filter(e -> e.isTef()).collect(Collectors.toList());
		// TEF rows show a single value in a 30 + 10 layout with no system figure, and the section
		// appears only when at least one TEF sale exists.
		if (!tefSales.isEmpty()) {
			sb.append(StringsUtil.fillCenter(" Pagamentos via TEF ", 40, " ")).append("\n");
			for (CashDeskEntry entry : tefSales) {
				sb.append(StringsUtil.fillRight(entry.getDescription(), 30));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(entry.getValue()), 10)).append("\n");
			}
			sb.append("\n");
		}
		/*******************************************************/
		/**
		 * TOTALS
		 */
		/*******************************************************/

		sb.append(StringsUtil.fillLeft("--", 40)).append("\n");
		sb.append(StringsUtil.fillRight("Totais do Fechamento", 20));
		// The totals row reuses the 20 + 10 + 10 columns with the integer totals read earlier.
		sb.append(StringsUtil.fillLeft(DoubleUtil.toString(totalSystem), 10));
		sb.append(StringsUtil.fillLeft(DoubleUtil.toString(totalUser), 10)).append("\n");
		sb.append("\n");
		/*******************************************************/
		/**
		 * DIFFERENCE
		 */
		/*******************************************************/
		sb.append(StringsUtil.fillCenter("... RESULTADO ...", 40, ".")).append("\n");
		// The difference is operator minus system. A negative value prints "(FALTOU)" and is
		// negated so the amount shows as positive, a positive value prints "(SOBROU)", and zero
		// keeps "(CERTINHO)". Example: system 1000 and operator 950 give -50, printed as
		// "(FALTOU)" and 50.
		int dif = totalUser - totalSystem;
		String text = "(CERTINHO)";
		if (dif < 0) {
			text = "(FALTOU)";
			dif = dif * -1;
		} else if (dif > 0) {
			text = "(SOBROU)";
		}
		// Label 18, status 12 and value 10 add up to the 40-column width.
		sb.append(StringsUtil.fillRight("Diferença", 18));
		sb.append(StringsUtil.fillLeft(text, 12));
		sb.append(StringsUtil.fillLeft(DoubleUtil.toString(dif), 10)).append("\n");
		sb.append("\n");

		sb.append(StringsUtil.fillCenter(" Total de vendas desse caixa ", 40, "-")).append("\n");
		sb.append(StringsUtil.fillRight("  ", 30));
		sb.append(StringsUtil.fillLeft(DoubleUtil.toString(cash.getTotalSales()), 10)).append("\n");

		// The online-payments notice is printed only when the setting for online payments in the
		// cash desk is off and this instance is of type SERVER.
		if (!Pdv.getInstance().getSettingsController().isConfigCashDeskWithOnliPayments()
				&& Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER) {
			// Msg De Pagamentos Online
			sb.append(LayoutPrintUtil.TEXTO_NEGRITO);
			sb.append(StringsUtil.fillCenter("O caixa não considera pagamentos online", 40, " ")).append("\n");
			sb.append(LayoutPrintUtil.TEXTO_NORMAL);
			sb.append(StringsUtil.fillCenter("O valor estará no fechamento do turno", 40, " ")).append("\n\n");
		}

		/*******************************************************/
		/**
		 * Service Totals
		 */
		/*******************************************************/
		if (cash.getTotalService() > 0) {
			// The service section is printed only when the service total is above zero; a zero or
			// negative total omits it entirely.
			sb.append(StringsUtil.fillCenter("--- Taxa de Serviço ---", 40, "-")).append("\n");
			// Total Service
			sb.append(StringsUtil.fillRight("Total Serviço", 30));
			sb.append(StringsUtil.fillLeft(DoubleUtil.toString(cash.getTotalService()), 10)).append("\n");
		}
		/*******************************************************/
		/**
		 * WITHDRAWALS
		 */
		/*******************************************************/
		sb.append(StringsUtil.fillCenter("--- Retiradas Detalhe ---", 40, "-")).append("\n");

		// The flag stays true until a WITHDRAWAL entry is written, so the placeholder line appears
		// only when the desk has none.
		boolean withoutWithdrawal = true;
		for (CashDeskEntry entry : cash.getEntries()) {
			if (entry.getOperationType().equals(OperationType.WITHDRAWAL)) {
				// The entry's observation serves as the row label, padded to 30 columns next to a
				// 10-column value.
				sb.append(StringsUtil.fillRight(entry.getObservation(), 30));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(entry.getValue()), 10)).append("\n");
				withoutWithdrawal = false;
			}
		}

		if (withoutWithdrawal) {
			sb.append(StringsUtil.fillRight("Sem retiradas nesse caixa", 30)).append("\n");
		}

		/*******************************************************/
		/***
		 * DEPOSIT
		 */
		/*******************************************************/

		sb.append(StringsUtil.fillCenter("--- Suprimentos Detalhe ---", 40, "-")).append("\n");

		// The deposit listing follows the withdrawal pattern: the flag controls the placeholder
		// line when no DEPOSIT entry exists.
		boolean withoutDeposit = true;
		for (CashDeskEntry entry : cash.getEntries()) {
			if (entry.getOperationType().equals(OperationType.DEPOSIT)) {
				sb.append(StringsUtil.fillRight(entry.getObservation(), 30));
				sb.append(StringsUtil.fillLeft(DoubleUtil.toString(entry.getValue()), 10)).append("\n");
				withoutDeposit = false;
			}
		}

		if (withoutDeposit) {
			sb.append(StringsUtil.fillRight("Sem suprimentos nesse caixa", 30)).append("\n");
		}

		/**
		 * Printing delivery man and resume of orders
		 */
		if (Pdv.getInstance().getSettingsController().isCashdeskPrintDeliveryManAndResumeOrders()) {
			// Both resumes depend on the setting, and each is written by LayoutPrintUtil only when
			// its collection is non-empty.
			if (!cash.getDeliveryMen().isEmpty()) {
				LayoutPrintUtil.writeDeliveryManResume(cash.getDeliveryMen(), sb);
			}
			if (!cash.getOrderSourceTotals().isEmpty()) {
				LayoutPrintUtil.writeOrderSourceResume(cash.getOrderSourceTotals(), sb);
			}
		}
	}

	// writes the store data
	protected void writeStoreData(StringBuilder builder) {
		// Header data comes from the store in settings, not from the cash desk. The name is
		// upper-cased and centered, and no trailing newline is written, because getTextToPrint
		// appends one after this call.
		Store store = Pdv.getInstance().getSettingsController().getStore();
		builder.append(StringsUtil.fillCenter(store.getName().toUpperCase(), 40, " ")).append("\n");
		writeCnpjIE(store, builder);
		// The phone line opens with its own newline because writeCnpjIE ends without one. When
		// neither CNPJ nor IE is valid, this produces a blank line directly after the name.
		if (StringsUtil.isValid(store.getPhone())) builder.append("\nFONE: ").append(store.getPhone(true));
		Address address = store.getAddress();
		// Newlines inside the address text are replaced with spaces so the address stays on one
		// line.
		if (!address.isEmpty()) {
			builder.append("\n").append(address.toString().replace("\n", " "));
		}
	}

	/**
	 * CNPJ and IE are each optional. With only a valid IE, the line starts with " IE: " and its
	 * leading space; with neither, nothing is appended.
	 */
	private void writeCnpjIE(Store branch, StringBuilder builder) {
		StringBuilder cnpjBuilder = new StringBuilder();
		if (StringsUtil.isValid(branch.getCnpj())) {
			cnpjBuilder.append("CNPJ: ");
			cnpjBuilder.append(branch.getCnpj(true));
		}
		if (StringsUtil.isValid(branch.getIe())) cnpjBuilder.append(" IE: ").append(branch.getIe());

		builder.append(cnpjBuilder.toString());
	}

	/**
	 * writes the end of ticket (footer)
	 * 
	 * @param builder
	 */
	protected void writeFooterData(StringBuilder builder) {

		// The footer holds a separator, a centered print timestamp with seconds taken at call
		// time, a branding line carrying the application version, another separator and two blank
		// lines.
		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		// print date
		builder.append(
				StringsUtil.fillCenter(
						new StringBuilder("Impresso em ")
								.append(new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date())).toString(),
						40, " "))
				.append("\n");
		builder.append(StringsUtil.replicate('-', 40)).append("\n");
		// print branding
		StringBuilder strBuilder = new StringBuilder("SISTEMA | sistema.example |");
		strBuilder.append(" ").append(VersionDescriptor.getFullApplicationVersion());

		builder.append(StringsUtil.fillCenter(strBuilder.toString(), 40, " ")).append("\n");
		builder.append(StringsUtil.replicate('-', 40));
		builder.append("\n");
		builder.append("\n");
		// cut paper?
		if (Pdv.getInstance().getSettingsController().isConfigPrintPapperCut()) {
			builder.append("\n");
			builder.append("\n");
			builder.append(LayoutPrintUtil.CUT_PAPPER);
		}

	}

}
