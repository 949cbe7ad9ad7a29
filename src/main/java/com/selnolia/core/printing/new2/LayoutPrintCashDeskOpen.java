/*
 * Builds the plain-text cash desk opening receipt, laid out to 40 columns. It follows the closing
 * receipt's order: a bold title, the store header from settings, a short body with desk id,
 * opening time, optional operator and opening balance, then the footer. The assembled text goes
 * through StringsUtil.removeSpecialCharacters. The store and footer helpers repeat the closing
 * layout's logic line for line, so a change to one layout does not reach the other.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LayoutPrintCashDeskOpen implements LayoutPrint<CashDesk> {

	/**
	 * Minute-precision pattern for the opening time. Each factory call creates a new layout, so
	 * this mutable formatter is not shared between instances.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM/yyyy");

	@Override
	public String getTextToPrint(CashDesk cashDesk) {

		StringBuilder builder = new StringBuilder();

		builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
		builder.append(StringsUtil.fillCenter("ABERTURA DE CAIXA", 40, " "));
		builder.append(LayoutPrintUtil.TEXTO_NORMAL);
		builder.append("\n");

		// writes the store data header
		writeStoreData(builder);

		// No separator is added between body and footer because the body's last line already ends
		// with a newline.
		builder.append("\n");

		// write the body (cashdesk data)
		writeBodyText(cashDesk, builder);

		// writes the footer
		writeFooterData(builder);

		return StringsUtil.removeSpecialCharacters(builder.toString());

	}

	private void writeBodyText(CashDesk cash, StringBuilder sb) {

		sb.append(StringsUtil.replicate('=', 40)).append("\n");
		// Labels here are padded to 16 columns, wider than the closing receipt's 12, to fit "Valor
		// abertura:".
		sb.append(StringsUtil.fillRight("Caixa:", 16)).append(cash.getId()).append("\n");
		sb.append(StringsUtil.fillRight("Horario:", 16)).append(sd.format(cash.getOpenedAt())).append("\n");
		if (cash.getUser() != null) {
			sb.append(StringsUtil.fillRight("Operador:", 16)).append(cash.getUser().getName(true)).append("\n");
		}
		sb.append(StringsUtil.fillRight("Valor abertura:", 16)); 
		// The opening balance is appended unpadded after its label, not right-aligned like the
		// closing receipt's figures.
		sb.append(DoubleUtil.toString(cash.getStartBalance())).append("\n");
	}

	// writes the store data
	protected void writeStoreData(StringBuilder builder) {
		// The phone line starts with a newline and the address has its newlines flattened to
		// spaces, so each stays on one line.
		Store branch = Pdv.getInstance().getSettingsController().getStore();
		builder.append(StringsUtil.fillCenter(branch.getName().toUpperCase(), 40, " ")).append("\n");
		writeCnpjIE(branch, builder);
		if (StringsUtil.isValid(branch.getPhone())) builder.append("\nFONE: ").append(branch.getPhone(true));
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
		if (StringsUtil.isValid(branch.getIe())) cnpjBuilder.append(" IE: ").append(branch.getIe());

		builder.append(cnpjBuilder.toString());
	}

	/**
	 * writes the end of ticket (footer)
	 * 
	 * @param builder
	 */
	protected void writeFooterData(StringBuilder builder) {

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
