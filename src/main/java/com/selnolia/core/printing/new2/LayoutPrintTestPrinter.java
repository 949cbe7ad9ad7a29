/*
 * Builds a printer test page. It has a store header from the settings, a framed body that centers
 * the given text, and a footer with the print time and an application version line. Special
 * characters are stripped from the whole result at the end. getTextToPrint calls the three section
 * writers in a fixed order and puts a newline between them, since neither writer called before a
 * newline ends with one.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LayoutPrintTestPrinter implements LayoutPrint<String> {

    @Override
    public String getTextToPrint(String text) {
        StringBuilder builder = new StringBuilder();

        writeStoreData(builder);
        builder.append("\n");
        writeBodyText(text, builder);
        builder.append("\n");
        writeFooterData(builder);
        return StringsUtil.removeSpecialCharacters(builder.toString());
    }

    private void writeBodyText(String text, StringBuilder st) {
        st.append(StringsUtil.replicate('=', 40)).append("\n");
        st.append(StringsUtil.fillCenter("--- Teste de impressao ---", 40, "-")).append("\n");
        st.append(StringsUtil.replicate(' ', 40)).append("\n");
        st.append(StringsUtil.replicate(' ', 40)).append("\n");
        st.append(StringsUtil.fillCenter("... Impressora ...", 40, ".")).append("\n");
        st.append(StringsUtil.fillCenter(text, 40, " ")).append("\n");
        st.append(StringsUtil.replicate('.', 40)).append("\n");
        st.append(StringsUtil.replicate(' ', 40)).append("\n");
        st.append(StringsUtil.replicate('=', 40)).append("\n");
    }
    
    /**
     * The name is uppercased, CNPJ/IE follows on the next line, and phone and address each start
     * with their own newline. Nothing trails the last line, so the caller adds the newline.
     */
    protected void writeStoreData(StringBuilder builder) {
        Store branch = Pdv.getInstance().getSettingsController().getStore();
        builder.append(StringsUtil.fillCenter(branch.getName().toUpperCase(), 40, " ")).append("\n");
        writeCnpjIE(branch, builder);
        if (StringsUtil.isValid(branch.getPhone())) {
            builder.append("\nFONE: ").append(branch.getPhone(true));
        }
        Address address = branch.getAddress();
        // The multi-line address text is flattened onto one line by replacing its newlines with
        // spaces.
        if (!address.isEmpty()) {
            builder.append("\n").append(address.toString().replace("\n", " "));
        }
    }

    /**
     * Either part may be missing: with only an IE the line starts with " IE: ", and with neither
     * an empty string is appended.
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
    
    protected void writeFooterData(StringBuilder builder) {
        builder.append(StringsUtil.replicate('=', 40)).append("\n");
        // The time is taken when the text is built, not when the printer prints it.
        builder.append(StringsUtil.fillCenter("Impresso em " + new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date()), 40, " ")).append("\n");

        builder.append(StringsUtil.replicate('-', 40)).append("\n");

        // Rodapé exibido na impressora de clientes
        StringBuilder strBuilder = new StringBuilder("Caixa | caixa.example |");
        strBuilder.append(" ").append(VersionDescriptor.getFullApplicationVersion());
        builder.append(StringsUtil.fillCenter(strBuilder.toString(), 40, " "));
        builder.append("\n");
        // The closing dashed row has no newline after it; getTextToPrint returns right after this.
        builder.append(StringsUtil.replicate('-', 40));
    }
}
