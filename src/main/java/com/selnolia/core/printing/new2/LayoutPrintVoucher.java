/*
 * Builds the printable text of a voucher receipt: a title between the shared control sequences,
 * the store header read from the settings singleton, then the voucher's creation time, value,
 * observation and receipt text, and a footer. Everything goes into one StringBuilder and is passed
 * through StringsUtil.removeSpecialCharacters before it is returned, so that filtering covers the
 * store and footer text too.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LayoutPrintVoucher implements LayoutPrint<VoucherDTO> {

	/**
	 * A single formatter per layout instance, used for the voucher's creation time; the footer
	 * creates its own formatter, with seconds, for the print time.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM/yyyy");

	@Override
	public String getTextToPrint(VoucherDTO voucher) {
		StringBuilder builder = new StringBuilder();

		builder.append(LayoutPrintUtil.TEXTO_NEGRITO);
		builder.append(StringsUtil.fillCenter("COMPROVANTE DE VALE", 40, " "));
		builder.append(LayoutPrintUtil.TEXTO_NORMAL);
		builder.append("\n");
		writeStoreData(builder);

		builder.append("\n");

		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		builder.append(StringsUtil.fillCenter(sd.format(voucher.getCreatedAt()), 40, " ")).append("\n");

		builder.append(StringsUtil.fillRight("Valor ", 8));
		builder.append(DoubleUtil.toCurrency(voucher.getValue())).append("\n");

		builder.append(StringsUtil.fillRight("Obs: ", 8));
		builder.append(voucher.getObservation()).append("\n");

		builder.append("\n").append("\n").append("\n");

		// Three blank lines leave space above a centred dashed rule, and the receipt text is
		// centred beneath that rule.
		builder.append(StringsUtil.fillCenter("-------------------------------", 40, " ")).append("\n");
		builder.append(StringsUtil.fillCenter(voucher.getReceipt(), 40, " ")).append("\n").append("\n");
		
		writeFooterData(builder);
		
		return StringsUtil.removeSpecialCharacters(builder.toString());
	}

	/**
	 * Unlike LayoutPrintUtil.writeStoreData, takes the store from settings and always prints a
	 * non-empty address, flattened onto one line by replacing its newlines with spaces.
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
	 * Leaves out the reprint caption, the fiscal notice and the drawer-open code of the order
	 * footer; only the paper cut depends on settings.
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
