/*
 * Stand-in for the system's printers (a javax.print lookup service registered through
 * META-INF/services/javax.print.PrintServiceLookup), not a real printer or print spooler. It
 * lists named printers that write each job to a file:
 *
 *   -Dopdv.printers=Caixa,Cozinha      printer names, comma separated (default "Caixa,Cozinha");
 *                                      the first one is the default printer
 *   -Dopdv.printer.dir=/tmp/opdv-printers
 *                                      folder of the jobs (this default); job n of printer P is
 *                                      <dir>/P/<n>.txt for raw bytes, <dir>/P/<n>-<page>.png for
 *                                      Java2D (Printable, Pageable) jobs
 *
 * The properties are read at each lookup.
 */
package printer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;

public class FilePrintServiceLookup extends PrintServiceLookup {

	public static final String PRINTERS_PROPERTY = "opdv.printers";
	public static final String DIR_PROPERTY = "opdv.printer.dir";
	public static final String DEFAULT_PRINTERS = "Caixa,Cozinha";
	public static final String DEFAULT_DIR = "/tmp/opdv-printers";

	/**
	 * The printers the properties name, in their order, without blanks or repeats.
	 */
	static List<FilePrintService> printers() {
		File dir = new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR));
		List<FilePrintService> list = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String name : System.getProperty(PRINTERS_PROPERTY, DEFAULT_PRINTERS).split(",")) {
			name = name.trim();
			if (!name.isEmpty() && !names.contains(name)) {
				names.add(name);
				list.add(new FilePrintService(name, new File(dir, name)));
			}
		}
		return list;
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		List<PrintService> found = new ArrayList<>();
		for (FilePrintService service : printers()) {
			if (flavor != null && !service.isDocFlavorSupported(flavor))
				continue;
			if (attributes != null && !matches(service, flavor, attributes))
				continue;
			found.add(service);
		}
		return found.toArray(new PrintService[0]);
	}

	/**
	 * A service attribute (such as PrinterName) must equal the printer's own; any other attribute
	 * must be one the printer accepts.
	 */
	private boolean matches(FilePrintService service, DocFlavor flavor, AttributeSet attributes) {
		for (Attribute attribute : attributes.toArray()) {
			if (attribute instanceof PrintServiceAttribute) {
				if (!attribute.equals(service.getAttributes().get(attribute.getCategory())))
					return false;
			} else if (!service.isAttributeValueSupported(attribute, flavor, null)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public PrintService[] getPrintServices() {
		return printers().toArray(new PrintService[0]);
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		List<FilePrintService> list = printers();
		return list.isEmpty() ? null : list.get(0);
	}
}
