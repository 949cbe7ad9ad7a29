/*
 * Builds the plain-text expense voucher, laid out to 40 columns. After a bold title and the store
 * header, it prints the expense date centered, the value as currency, the description and the
 * optional observation. A signature rule follows with the receipt text centered beneath it, and
 * then the shared footer. The whole text goes through StringsUtil.removeSpecialCharacters before
 * it is returned. The header and footer helpers read the store, the version and the paper-cut
 * setting from the Pdv singleton, the same way the cash desk layouts do.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LayoutPrintExpense implements LayoutPrint<Expense> {

	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM/yyyy");

	@Override
	public String getTextToPrint(Expense expense) {

		StringBuilder builder = new StringBuilder();

		builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
		builder.append(StringsUtil.fillCenter("COMPROVANTE DE DESPESA", 40, " "));
		builder.append(LayoutPrintUtil.TEXTO_NORMAL);
		builder.append("\n");

		// writes the store data header
		writeStoreData(builder);

		builder.append("\n");

		// write the body (expense data)
		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		// The date uses the minute-precision pattern, centered on its own line.
		builder.append(StringsUtil.fillCenter(sd.format(expense.getExpenseDate()), 40, " "))
				.append("\n");
		builder.append(StringsUtil.fillRight("Valor: ", 8));
		// The value goes through DoubleUtil.toCurrency, unlike the cash desk receipts, which use
		// DoubleUtil.toString.
		builder.append(DoubleUtil.toCurrency(expense.getValue())).append("\n");

		builder.append(StringsUtil.fillRight("Descricao: ", 8));
		builder.append(expense.getDescription()).append("\n");

		// The "Obs: " label is always written, but its text and newline only when an observation
		// exists. With none, the three feeds below end the label line, leaving one blank line
		// fewer before the signature rule.
		builder.append(StringsUtil.fillRight("Obs: ", 8));
		if (expense.getObs() != null) {
			builder.append(expense.getObs()).append("\n");
		}

		builder.append("\n").append("\n").append("\n");
		// The 31-dash rule is centered as the signature line, and the receipt text is centered
		// under it.
		builder.append(StringsUtil.fillCenter("-------------------------------", 40, " "))
				.append("\n");
		builder.append(StringsUtil.fillCenter(expense.getReceipt(), 40, " ")).append("\n");

		// This blank line separates the signature block from the footer's opening "=" separator.
		builder.append("\n");

		// writes the footer
		writeFooterData(builder);

		return StringsUtil.removeSpecialCharacters(builder.toString());

	}

	// writes the store data
	protected void writeStoreData(StringBuilder builder) {
		Store branch = Pdv.getInstance().getSettingsController().getStore();
		builder.append(StringsUtil.fillCenter(branch.getName().toUpperCase(), 40, " ")).append("\n");
		writeCnpjIE(branch, builder);
		// When neither CNPJ nor IE is valid, this leading newline leaves a blank line after the
		// store name.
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
