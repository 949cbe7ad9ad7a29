/*
 * Tests printing end to end. Each test first notes the highest job number in a printer's folder,
 * then runs a print through PrintingController or a screen's controller, and reads only the job
 * files written after that number. Job folders live under the directory FilePrintServiceLookup is
 * pointed at, with one subfolder per printer name. The class shares one saved order and the
 * printings list as first loaded. usePrinters always rebuilds the settings from that first list,
 * so each call replaces the printings added earlier instead of adding to them. The test that
 * changes printers and filters puts the Caixa and Cozinha pair back in a finally block, because
 * the other tests print to that pair.
 */
package com.selnolia.core.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.utils.printer.TextPrinter;
import com.selnolia.integrations.pix.PixPrintReport;
import com.selnolia.server.actions.ActionClientListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import printer.FilePrintServiceLookup;

/**
 * Print jobs through PrintingController to the printer stand-ins the printing settings name:
 * Caixa takes the customer via (and the cash slips), Cozinha the production via.
 */
public class PrintingControllerTest {

	/**
	 * Set once in start and used for product lookups, the logged user, the store and the expense
	 * controller.
	 */
	private static Pdv pdv;
	/**
	 * A copy of the printings saved before any test ran, so later edits of the controller's list
	 * do not change it; usePrinters and restorePrinters both start from it.
	 */
	private static List<Printing> before;
	/** A saved take-away order: one X-Salada, two Suco Natural. */
	private static Order order;

	/**
	 * Printers are set up before the order is built, and the order is saved once and reused by the
	 * tests that print it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		pdv = PdvTestSupport.start();
		before = new ArrayList<>(PrintingController.getInstance().getEntities());
		// Caixa gets the customer layout and Cozinha the production layout, neither with a filter.
		usePrinters(printing("Caixa", LayoutOrderPrintEnum.ORDER_CLIENT, null),
				printing("Cozinha", LayoutOrderPrintEnum.ORDER_PRODUCTION, null));
		OrderController orders = new OrderController();
		// Starts a phone order for the logged user; the two items below are added to this edited
		// order.
		orders.getNewOrderDefault(OrderSourceEnum.PHONE, pdv.getLoginController().getLoggedUser().getId());
		orders.setDeliveryType(OrderDeliveryTypeEnum.TAKE_AWAY);
		orders.addItem(new OrderItem(pdv.getProductCache().getProductById(102), 1, OrderSourceEnum.PHONE));
		orders.addItem(new OrderItem(pdv.getProductCache().getProductById(122), 2, OrderSourceEnum.PHONE));
		orders.getEditedOrder().setCreatedDate(new Date());
		// save returns the stored order, which the tests print; its shift count is checked on the
		// production ticket.
		order = orders.getOrderActions().save(orders.getEditedOrder());
	}

	@AfterClass
	public static void restorePrinters() throws Exception {
		// With nothing added, this saves only the list from before the tests, which drops Caixa
		// and Cozinha.
		usePrinters();
	}

	/**
	 * The order list's "Via Cliente" and "Via Loja" prints of a saved order.
	 */
	@Test
	public void orderPrintsCustomerAndProductionTickets() throws Exception {
		// Marks taken before printing so that jobsAfter skips files from earlier tests or runs.
		// For example, if Caixa holds jobs 1 to 4, lastJob gives 4 and only job 5 onward is read.
		int caixa = lastJob("Caixa");
		int cozinha = lastJob("Cozinha");

		// The job files are read right after these calls with no waiting, so the test relies on
		// each print having written its file by the time the call returns.
		PrintingController.getInstance().print(order, LayoutOrderPrintEnum.ORDER_CLIENT_ONLY);
		PrintingController.getInstance().print(order, LayoutOrderPrintEnum.ORDER_PRODUCTION);

		String customer = text(jobsAfter("Caixa", caixa).get(0));
		assertTrue(customer, customer.contains("X-Salada") && customer.contains("Suco Natural"));
		// The customer via carries the amount 36.00, which the production via below must not show.
		assertTrue(customer, customer.contains("36.00"));
		String production = text(jobsAfter("Cozinha", cozinha).get(0));
		assertTrue(production, production.contains("PRODUCAO") && production.contains("Pedido " + order.getWorkShiftCount()));
		assertTrue(production, production.contains("1)  X-SALADA") && production.contains("3)  SUCO NATURAL"));
		assertFalse(production, production.contains("36.00"));
	}

	@Test
	public void jasperReportPrintsOnTheCustomerPrinter() throws Exception {
		int caixa = lastJob("Caixa");
		PixPrintReport report = new PixPrintReport();
		// The payload is only compared with what the QR code decodes to; its content is not parsed
		// here.
		report.setPayload("00020126360014BR.GOV.BCB.PIX0114+5571999999999520400005303986540515.005802BR");
		report.setStore(pdv.getSettingsController().getStore());
		report.setValue(1500);

		PrintingController.getInstance().printPix(report);

		List<File> pages = jobsAfter("Caixa", caixa);
		// The Pix report writes exactly one page file on Caixa, and that file is an image rather
		// than text.
		assertEquals(1, pages.size());
		BufferedImage page = ImageIO.read(pages.get(0));
		// ImageIO reads the page as a picture, and ZXing binarizes it and decodes the QR code; the
		// decoded text must equal the payload exactly.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(page)));
		assertEquals(report.getPayload(), new QRCodeReader().decode(bitmap).getText());
	}

	/**
	 * A production printer filtered to the drinks category, and an item ticket printer that
	 * prints one ticket per unit.
	 */
	@Test
	public void productionFilterAndItemTickets() throws Exception {
		// Kept so the finally block can put the program's own filter cache back.
		PrintingFilterCache filters = pdv.getPrintingFilterCache();
		PrintingFilter bar = new PrintingFilter();
		// Filter 70 lets through only category 3, the drinks, so a production via through it
		// should show only Suco Natural.
		bar.setId(70);
		ProductCategory drinks = new ProductCategory();
		drinks.setId(3);
		bar.getCategoriesToPrint().add(drinks);
		pdv.setPrintingFiltersCache(new PrintingFilterCache(Arrays.asList(bar)));
		try {
			usePrinters(printing("Cozinha", LayoutOrderPrintEnum.ORDER_PRODUCTION, bar),
					printing("Caixa", LayoutOrderPrintEnum.ORDER_ITEM_TICKETS, null));
			int caixa = lastJob("Caixa");
			int cozinha = lastJob("Cozinha");

			// With a null layout, each configured printing prints with its own layout; here both
			// Cozinha and Caixa get jobs.
			PrintingController.getInstance().print(order, null);

			String production = text(jobsAfter("Cozinha", cozinha).get(0));
			// The filtered production via keeps the drink line and leaves out X-Salada.
			assertTrue(production, production.contains("2)  SUCO NATURAL") && !production.contains("X-SALADA"));
			List<String> tickets = new ArrayList<>();
			// Jobs holding the cut bytes are skipped. From each other job, the regex keeps the
			// text between the first "! " and the next newline, so "...! X-SALADA\n..." gives
			// "X-SALADA".
			for (File job : jobsAfter("Caixa", caixa))
				if (!text(job).contains(new String(TextPrinter.CUT)))
					tickets.add(text(job).replaceAll("(?s).*?! (.*?)\\n.*", "$1"));
			// One ticket per unit: the single X-Salada gives one ticket and the two Suco Natural
			// give two, in that order.
			assertEquals(Arrays.asList("X-SALADA", "SUCO NATURAL", "SUCO NATURAL"), tickets);

			// a filtered via on a printer the system no longer has fails and leaves the order whole
			usePrinters(printing("Balcao", LayoutOrderPrintEnum.ORDER_PRODUCTION, bar));
			try {
				PrintingController.getInstance().print(order, null);
				// Reached only if print returns without throwing.
				fail();
			} catch (PrinterException e) {
				// The failed print must not take the filtered-out X-Salada off the order: both
				// items are still there.
				assertEquals(2, order.getItems().size());
			}
		} finally {
			// Restores the filter cache and the default printer pair even if an assertion above
			// failed.
			pdv.setPrintingFiltersCache(filters);
			usePrinters(printing("Caixa", LayoutOrderPrintEnum.ORDER_CLIENT, null),
					printing("Cozinha", LayoutOrderPrintEnum.ORDER_PRODUCTION, null));
		}
	}

	/**
	 * The printer test of the printer settings screen, for a printer the system no longer has.
	 */
	@Test
	public void printerGoneFromTheSystemIsReported() throws Exception {
		try {
			PrintingController.getInstance().printTestPrinter("Balcao");
			fail();
		} catch (PrinterException e) {
			// Only the start of the message is fixed; whatever follows the printer name is not
			// checked.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro ao imprimir na impressora: Balcao."));
		}
	}

	/**
	 * The expense slip reprint of the expenses screen, then the drawer pulse, which goes alone
	 * with no paper cut after it.
	 */
	@Test
	public void expenseSlipAndDrawerGoToTheCustomerPrinter() throws Exception {
		Expense expense = new Expense();
		expense.setExpenseDate(new Date());
		// The value 3300 must show as "R$ 33.00" on the slip, so expense values are kept in cents.
		expense.setValue(3300);
		expense.setDescription("Gas de cozinha");
		expense.setReceipt("Distribuidora Sol");
		int caixa = lastJob("Caixa");
		// print reports through a listener, so await blocks until it succeeds or fails before the
		// folder is read.
		await((ActionClientListener<VoucherDTO> l) -> pdv.getExpenseController().print(expense, l));
		String slip = text(jobsAfter("Caixa", caixa).get(0));
		assertTrue(slip, slip.contains("R$ 33.00") && slip.contains("Distribuidora Sol"));
		assertTrue(slip, slip.contains("Descricao: Gas de cozinha"));

		// A new mark, so the slip above is not counted as a drawer job.
		caixa = lastJob("Caixa");
		PrintingController.getInstance().openCashDrawer();
		List<File> jobs = jobsAfter("Caixa", caixa);
		assertEquals(1, jobs.size());
		assertFalse(text(jobs.get(0)).contains(new String(TextPrinter.CUT)));
	}

	/**
	 * Saves this terminal's printings as they were before the tests plus the given ones, as the
	 * printer settings screen does.
	 */
	private static void usePrinters(Printing... added) throws Exception {
		// Always a fresh list built from before, so printings added by earlier calls are dropped.
		List<Printing> printings = new ArrayList<>(before);
		printings.addAll(Arrays.asList(added));
		PrintingController.getInstance().setPrintings(printings);
		PrintingController.getInstance().save();
	}

	/**
	 * The layout is always set, and the filter only when one is given; a null filter leaves
	 * whatever filter newPrinting gave the printing.
	 */
	private static Printing printing(String printer, LayoutOrderPrintEnum layout, PrintingFilter filter) {
		Printing printing = PrintingController.getInstance().newPrinting(printer);
		printing.setLayout(layout);
		if (filter != null)
			printing.setFilter(filter);
		return printing;
	}

	private static File folder(String printer) {
		// The system property, when set, names the root job directory; otherwise
		// FilePrintServiceLookup.DEFAULT_DIR is used. Each printer has a subfolder named after it.
		return new File(System.getProperty(FilePrintServiceLookup.DIR_PROPERTY, FilePrintServiceLookup.DEFAULT_DIR),
				printer);
	}

	private static int number(File job) {
		// The job number is the part of the file name before the first dot or dash, so "12.txt"
		// and "12-2.txt" both give 12. A name that does not start with digits throws
		// NumberFormatException.
		return Integer.parseInt(job.getName().split("[.-]")[0]);
	}

	private static int lastJob(String printer) {
		int last = 0;
		// listFiles returns null when the folder does not exist yet; that counts as no jobs, so
		// the result is 0.
		File[] files = folder(printer).listFiles();
		for (File file : files == null ? new File[0] : files)
			last = Math.max(last, number(file));
		return last;
	}

	/**
	 * The job files written after the given job number, in order.
	 */
	private static List<File> jobsAfter(String printer, int last) {
		List<File> jobs = new ArrayList<>();
		File[] files = folder(printer).listFiles();
		for (File file : files == null ? new File[0] : files)
			if (number(file) > last)
				jobs.add(file);
		// Sorted by job number, and by file name among files with the same number, so several
		// files of one job come out in a fixed order.
		jobs.sort((a, b) -> number(a) != number(b) ? number(a) - number(b) : a.getName().compareTo(b.getName()));
		return jobs;
	}

	private static String text(File job) throws Exception {
		// ISO-8859-1 maps each byte to one char, so printer control bytes such as TextPrinter.CUT
		// survive decoding and can be found with contains.
		return new String(Files.readAllBytes(job.toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Runs an asynchronous controller call and waits for its listener.
	 */
	public static <T> T await(Consumer<ActionClientListener<T>> call) throws Exception {
		// Completed by the first listener callback that runs; CompletableFuture ignores any later
		// completion.
		CompletableFuture<T> result = new CompletableFuture<>();
		call.accept(new ActionClientListener<T>() {
			@Override
			public void onSucess(String message, T t) {
				result.complete(t);
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				// A user-facing error becomes an AssertionError carrying the message, which get
				// rethrows wrapped in an ExecutionException.
				result.completeExceptionally(new AssertionError(message, e));
			}

			@Override
			public void onExceptionHandler(String title, Exception e) {
				result.completeExceptionally(e);
			}

			@Override
			public void onFinish() {
			}
		});
		// Waits up to 60 seconds; a listener that is never called gives a TimeoutException.
		return result.get(60, TimeUnit.SECONDS);
	}
}
