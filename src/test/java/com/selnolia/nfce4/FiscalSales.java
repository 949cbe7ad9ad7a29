package com.selnolia.nfce4;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static com.selnolia.core.Jobs.payment;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.utils.printer.JasperReportPrinter;
import com.selnolia.nfce4.report.MapperReportImp;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;

/**
 * Test support for the fiscal jobs: sales saved through OrderController as the order screen saves
 * them, and what the fiscal code leaves behind (order rows, XML files, printed pages).
 */
final class FiscalSales {

	/** Files under /opdv older than this come from earlier runs, and are left out. */
	private static final long START = System.currentTimeMillis() - 1000;

	private FiscalSales() {
	}

	/**
	 * A counter sale of one X-Salada (R$ 20,00) paid in cash; saving it issues its note in the
	 * background.
	 */
	static Order counterSale() throws Exception {
		return sale(OrderSourceEnum.SERVICEDESK);
	}

	/** The same sale taken by phone for take-away, which is saved without a note. */
	static Order phoneSale() throws Exception {
		return sale(OrderSourceEnum.PHONE);
	}

	private static Order sale(OrderSourceEnum source) throws Exception {
		OrderController controller = new OrderController();
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(source);
		controller.setDeliveryType(OrderDeliveryTypeEnum.TAKE_AWAY);
		controller.addItem(item(102, 1, source));
		controller.validateOrder();
		controller.addPayment(payment("dinheiro", 2000));
		return call(controller::save).ok();
	}

	static Order row(int orderId) throws Exception {
		return Pdv.getInstance().getOrderController().getOrderActions().find(orderId);
	}

	/** The order row once its invoice status is the given one, or as it is after 30 seconds. */
	static Order awaitInvoice(int orderId, OrderStatusInvoiceEnum status) throws Exception {
		Order row = null;
		for (int i = 0; i < 150; i++) {
			row = row(orderId);
			if (row.getInvoiceStatus() == status) {
				break;
			}
			Thread.sleep(200);
		}
		return row;
	}

	/** The files of a folder written in this run whose names contain every given part. */
	static List<File> files(File dir, String... parts) {
		List<File> found = new ArrayList<>();
		File[] all = dir.listFiles();
		for (File file : all == null ? new File[0] : all) {
			boolean match = file.isFile() && file.lastModified() >= START;
			for (String part : parts) {
				match &= file.getName().contains(part);
			}
			if (match) {
				found.add(file);
			}
		}
		return found;
	}

	/** The single file of a folder whose name contains every given part, as text. */
	static String read(File dir, String... parts) throws Exception {
		List<File> found = files(dir, parts);
		if (found.size() != 1) {
			throw new AssertionError("expected one file with " + String.join(", ", parts) + " in " + dir + ", found " + found);
		}
		return new String(Files.readAllBytes(found.get(0).toPath()), StandardCharsets.UTF_8);
	}

	/** Java2D jobs (pages drawn as PNG) the printer stand-in has written so far. */
	static int pageJobs(String printer) {
		File dir = new File(System.getProperty("opdv.printer.dir", "/tmp/opdv-printers"), printer);
		return files(dir, "-1.png").size();
	}

	/** Waits up to 30 seconds for the printer to have more page jobs than before. */
	static boolean awaitPageJob(String printer, int before) throws InterruptedException {
		for (int i = 0; i < 150 && pageJobs(printer) <= before; i++) {
			Thread.sleep(200);
		}
		return pageJobs(printer) > before;
	}

	/** The texts of the DANFE that NFCe.jrxml gives for the note's XML, as PrintingNFCeImp fills it. */
	static String danfeText(String xml) throws Exception {
		MapperReportImp mapper = new MapperReportImp(xml);
		return receiptText("/com/selnolia/nfce4/report/NFCe.jrxml", mapper.toReportSource(), mapper.getParameters());
	}

	/** The texts of a receipt report filled with one record, as the fiscal printing classes fill it. */
	static String receiptText(String report, HashMap<String, Object> record, HashMap<String, Object> parameters)
			throws Exception {
		JasperReportPrinter printer = new JasperReportPrinter();
		try (InputStream jrxml = FiscalSales.class.getResourceAsStream(report)) {
			printer.setJrXML(jrxml);
		}
		printer.addSource(record);
		printer.setParameters(parameters);
		printer.fillReport();
		StringBuilder text = new StringBuilder();
		for (JRPrintPage page : printer.getJasperPrint().getPages()) {
			collect(page.getElements(), text);
		}
		return text.toString();
	}

	/** Money as the receipts print it (in the default locale). */
	static String money(int cents) {
		return new DecimalFormat("#,##0.00").format(cents / 100.0);
	}

	private static void collect(List<JRPrintElement> elements, StringBuilder text) {
		for (JRPrintElement element : elements) {
			if (element instanceof JRPrintText) {
				text.append(((JRPrintText) element).getFullText()).append('\n');
			} else if (element instanceof JRPrintFrame) {
				collect(((JRPrintFrame) element).getElements(), text);
			}
		}
	}
}
