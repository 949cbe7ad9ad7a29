/*
 * Builds the printable text for a cash-desk entry: WITHDRAWAL entries get the SANGRIA/RETIRADA
 * captions, and every other operation type gets the SUPLEMENTO/DEPOSITO ones. After the title and
 * the store header from settings, writeBodyText lists the desk id, creation time, optional
 * operator, value, reason and observation with labels padded to 12 columns. writeFooterData closes
 * the receipt, and the whole text then goes through StringsUtil.removeSpecialCharacters.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.cashdesk.OperationType;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LayoutPrintWithdrawal implements LayoutPrint<CashDeskEntry> {

	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM/yyyy");

	@Override
	public String getTextToPrint(CashDeskEntry cashDesk) {
		StringBuilder builder = new StringBuilder();

		builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
		// Any type other than WITHDRAWAL, not only deposits, takes the supplement captions here
		// and again in the second caption below.
		if (cashDesk.getOperationType() == OperationType.WITHDRAWAL) {
			builder.append(StringsUtil.fillCenter("SANGRIA DE CAIXA", 40, " "));
		} else {
			builder.append(StringsUtil.fillCenter("SUPLEMENTO DE CAIXA", 40, " "));
		}
		builder.append(LayoutPrintUtil.TEXTO_NORMAL);
		builder.append("\n");
		writeStoreData(builder);

		builder.append("\n");

		builder.append(StringsUtil.replicate('=', 40)).append("\n");

		if (cashDesk.getOperationType() == OperationType.WITHDRAWAL) {
			builder.append(StringsUtil.fillCenter("COMPROVANTE DE RETIRADA", 40, " ")).append("\n");
		} else {
			builder.append(StringsUtil.fillCenter("COMPROVANTE DE DEPOSITO", 40, " ")).append("\n");
		}
		writeBodyText(cashDesk, builder);
		writeFooterData(builder);

		return StringsUtil.removeSpecialCharacters(builder.toString());
	}

	/**
	 * Labels are padded to 12 columns so the values line up, and the value is printed with
	 * DoubleUtil.toString rather than the currency format used on vouchers. Description and
	 * observation are appended exactly as returned.
	 */
	private void writeBodyText(CashDeskEntry cash, StringBuilder st) {
		st.append(StringsUtil.replicate('=', 40)).append("\n");
		st.append(StringsUtil.fillRight("Caixa:", 12)).append(cash.getCashDeskId()).append("\n");
		st.append(StringsUtil.fillRight("Horario:", 12)).append(sd.format(cash.getCreatedAt())).append("\n");
		// Skipped when no user is set, so an entry without an operator still prints every other
		// line.
		if (cash.getUser() != null) {
			st.append(StringsUtil.fillRight("Operador:", 12)).append(cash.getUser().getName(true)).append("\n");
		}

		st.append(StringsUtil.fillRight("Valor ", 12));
		st.append(DoubleUtil.toString(cash.getValue())).append("\n");

		st.append(StringsUtil.fillRight("Motivo :", 12));
		st.append(cash.getDescription()).append("\n");

		st.append(StringsUtil.fillRight("Observação: ", 12));
		st.append(cash.getObservation()).append("\n");

	}

	/**
	 * Works the same as the voucher layout: the store comes from settings, and a non-empty address
	 * is flattened onto one line.
	 */
	protected void writeStoreData(StringBuilder builder) {
		Store branch = Pdv.getInstance().getSettingsController().getStore();

		builder.append(StringsUtil.fillCenter(branch.getName().toUpperCase(), 40, " ")).append("\n");
		writeCnpjIE(branch, builder);
		if (StringsUtil.isValid(branch.getPhone())) {
			builder.append("\nFONE: ").append(branch.getPhone(true));
		}

		Address address = branch.getAddress();
		if (!address.isEmpty()) {
			builder.append("\n").append(address.toString().replace("\n", " "));
		}

	}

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
	 * Identical to the voucher footer: an '=' rule, the print time, the version line between '-'
	 * rules, and the cut sequence only when the paper-cut setting is on.
	 */
	protected void writeFooterData(StringBuilder builder) {
		builder.append(StringsUtil.replicate('=', 40)).append("\n");

		builder.append(StringsUtil.fillCenter(
				"Impresso em " + new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date()), 40, " ")).append("\n");

		builder.append(StringsUtil.replicate('-', 40)).append("\n");

		StringBuilder strBuilder = new StringBuilder("OPDV | caixa-sistema.example |");

		strBuilder.append(" ").append(VersionDescriptor.getFullApplicationVersion());

		builder.append(StringsUtil.fillCenter(strBuilder.toString(), 40, " ")).append("\n");

		builder.append(StringsUtil.replicate('-', 40));

		builder.append("\n");
		builder.append("\n");

		if (Pdv.getInstance().getSettingsController().isConfigPrintPapperCut()) {
			builder.append("\n");
			builder.append("\n");
			builder.append(LayoutPrintUtil.CUT_PAPPER);
		}

	}

}
