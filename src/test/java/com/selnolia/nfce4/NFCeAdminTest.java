/*
 * Checks NFCeController's admin jobs on sales made through FiscalSales. A phone sale without a
 * note is found in the day's listing, issued with invoiceCreateRetry and reprinted, and a counter
 * sale's note is exported both in the month's zip and in the CSV report. Jobs.call runs each job
 * with a listener and returns an Answer, whose ok or error gives the outcome and whose message the
 * tests compare. Printers are swapped by Jobs.usePrinters for the class and put back afterwards.
 * Page jobs of the "Caixa" printer are counted before and after each job to show that a DANFE was
 * printed.
 */
package com.selnolia.nfce4;

import static com.selnolia.nfce4.FiscalSales.awaitPageJob;
import static com.selnolia.nfce4.FiscalSales.pageJobs;
import static com.selnolia.nfce4.FiscalSales.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.nfce.NFCeController;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.utils.math.DoubleUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NFC-e admin screen's jobs (NFceAdmView on NFCeController): list the day's sales, issue the
 * note of one left without it, reprint a DANFE, export the month's XML and the notes report.
 */
public class NFCeAdminTest {

	private static Pdv pdv;
	private static NFCeController nfce;
	private static List<Printing> printers;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		nfce = pdv.getNfceController();
		// The printers in use before are kept so that tearDown can put them back.
		printers = Jobs.usePrinters();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Jobs.restorePrinters(printers);
	}

	/** The day's sales, as NFceAdmView.update asks for them. */
	private static Order listed(int orderId) throws Exception {
		OrderFilters filters = new OrderFilters();
		// Only the hour and minute are reset to give the start of the day.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		filters.setInitDate(day.getTime());
		// The end is one day minus 1 ms after the start, so the range covers 24 hours without
		// touching the next day's start.
		filters.setEndDate(new Date(day.getTimeInMillis() + 24 * 3600 * 1000L - 1));
		// Every PDV status except CANCELED, so a sale is listed at any stage unless it was
		// cancelled.
		filters.setStatus(OrderStatusEnum.valuesPDV().stream().filter(e -> e != OrderStatusEnum.CANCELED).collect(Collectors.toList()));
		filters.setOrderComplete(true);
		filters.setInverse(true);
		// The loaded list comes back through the listener, and the order is picked from it by id;
		// the result is null if the filters left the order out.
		List<Order> orders = Jobs.<List<Order>>call(l -> nfce.load(filters, l)).ok();
		return orders.stream().filter(o -> o.getId() == orderId).findFirst().orElse(null);
	}

	@Test
	public void retryIssuesTheNoteOfAListedSaleAndReprintPrintsIt() throws Exception {
		Order sale = listed(FiscalSales.phoneSale().getId());
		// A phone sale is saved without a note, so its invoice status is still null when it is
		// listed.
		assertNull(sale.getInvoiceStatus());
		assertEquals(1, sale.getPayments().size());
		// Counted before the retry so that awaitPageJob can tell that a new page job was written.
		int pages = pageJobs("Caixa");

		Jobs.Answer<Void> retry = Jobs.<Void>call(l -> nfce.invoiceCreateRetry(sale, l));

		retry.ok();
		assertEquals("Nota emitida com sucesso.", retry.message);
		Order issued = row(sale.getId());
		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, issued.getInvoiceStatus());
		assertTrue(issued.getNFCeKey().matches("\\d{44}"));
		assertTrue(awaitPageJob("Caixa", pages));
		// A second retry on an order that already has a note is answered with this message rather
		// than issuing another note.
		assertEquals("NFCe ja emitida para o pedido.", Jobs.<Void>call(l -> nfce.invoiceCreateRetry(issued, l)).message);

		pages = pageJobs("Caixa");
		Jobs.Answer<Void> reprint = Jobs.<Void>call(l -> nfce.reprint(issued, l));
		reprint.ok();
		assertEquals("Nota enviada para a impressora com sucesso", reprint.message);
		assertTrue(awaitPageJob("Caixa", pages));
		// A fresh phone sale has no note, so reprint must fail with this error instead of
		// printing.
		Order unissued = row(FiscalSales.phoneSale().getId());
		assertEquals("Pedido sem NFCe emitida por isso não pode ser impressa.",
				Jobs.<Void>call(l -> nfce.reprint(unissued, l)).error());
	}

	@Test
	public void exportsTheMonthsXmlAndTheNotesReport() throws Exception {
		// awaitInvoice returns the row after about 30 seconds even if it is not yet AUTHORIZED;
		// the key check below then fails.
		Order issued = FiscalSales.awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.AUTHORIZED);
		String home = System.getProperty("user.home");
		// The export writes under user.home's Desktop folder, so user.home is pointed at a
		// temporary directory that holds one, and it is restored in finally.
		File desktop = new File(Files.createTempDirectory("tfiscal-home").toFile(), "Desktop");
		desktop.mkdirs();
		System.setProperty("user.home", desktop.getParent());
		try {
			Jobs.Answer<Void> export = Jobs.<Void>call(l -> nfce.exportNFce(new Date(), l));
			export.ok();
			// The zip name carries today's year and month, formatted as yyyy-MM.
			String month = new java.text.SimpleDateFormat("yyyy-MM").format(new Date());
			assertTrue(export.message, export.message.endsWith("NOTAS-FISCAIS-" + month + ".zip na área de trabalho no seu computador."));
			List<String> entries = new ArrayList<>();
			try (ZipFile zip = new ZipFile(new File(desktop, "NOTAS-FISCAIS-" + month + ".zip"))) {
				for (ZipEntry entry : Collections.list(zip.entries())) {
					entries.add(entry.getName());
				}
			}
			assertTrue(entries.toString(), entries.stream().anyMatch(n -> n.contains(issued.getNFCeKey())));

			List<Order> orders = new ArrayList<>();
			orders.add(issued);
			orders.add(row(FiscalSales.phoneSale().getId()));
			// The report of both orders is written to the same Desktop folder as
			// RELATORIO_NOTAS.csv.
			Jobs.<Void>call(l -> nfce.exportReport(orders, false, l)).ok();
			List<String> lines = Files.readAllLines(new File(desktop, "RELATORIO_NOTAS.csv").toPath(), StandardCharsets.UTF_8);
			// One header line, plus one line for each of the two orders.
			assertEquals(3, lines.size());
			// The issued order's line starts with its work shift count and ends with the 2000
			// cents total twice, the invoice number, "Emitida" and the key, each followed by a
			// semicolon.
			assertTrue(lines.get(1), lines.get(1).startsWith(issued.getWorkShiftCount() + ";")
					&& lines.get(1).endsWith(";" + DoubleUtil.toString(2000) + ";" + DoubleUtil.toString(2000) + ";" + issued.getInvoiceNumber() + ";Emitida;" + issued.getNFCeKey() + ";"));
			// The phone sale's line ends with invoice number 0, "Não emitida" and the key written
			// as null.
			assertTrue(lines.get(2), lines.get(2).endsWith(";0;Não emitida;null;"));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
