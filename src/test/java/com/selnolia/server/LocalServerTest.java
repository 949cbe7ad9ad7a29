/*
 * Calls the local server through the client classes of each area and checks what the server
 * stores, answers and prints. One test saves an order and reads it back by id, by uuid and through
 * a filtered list. Another calls the customer, NFC-e voiding and tax paths and checks that a 400
 * answer becomes an OperationException. The print test switches the printer setup to a single
 * "Caixa" printer, sends a voucher, an expense and a Pix receipt, and finds each one among the
 * newer job files. The job-file helpers turn each file's leading number into an order mark.
 */
package com.selnolia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.product.Product;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.integrations.pix.PixPrintReport;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.server.customer.CustomerActionClientImp;
import com.selnolia.server.nfce4.NFCeActionClientImp;
import com.selnolia.server.order.OrderActionClientImp;
import com.selnolia.server.printing.PrintingActionClientImp;
import com.selnolia.server.taxes.TaxesActionClientImp;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local REST server as a CLIENT terminal reaches it: each *ActionClientImp call goes over HTTP
 * to the Spring Boot/Jersey server the program started (a SERVER's clients call
 * http://localhost:<port>/OPdv/).
 */
public class LocalServerTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the program once for the class; every test here relies on its running server.
		PdvTestSupport.start();
	}

	@Test
	public void clientSavesFindsAndListsAnOrder() throws Exception {
		Product product = new Product();
		product.setId(901);
		product.setName("Suco de caju");
		product.setSku("sku901");
		product.setPrice(850);
		Order order = new Order();
		// System.nanoTime() makes the uuid new on each run, so findByUuid and the list check find
		// this order and not one left by an earlier run.
		order.setUuid("client-order-" + System.nanoTime());
		order.setStatusUserId(1);
		order.setStatus(OrderStatusEnum.IN_PRODUCTION);
		order.setSourceId(OrderSourceEnum.SERVICEDESK);
		order.setType(OrderDeliveryTypeEnum.TAKE_AWAY);
		// Two items at price 850 give the total of 1700 checked below, while the payment is 2000.
		order.addItem(new OrderItem(product, 2, OrderSourceEnum.SERVICEDESK));
		order.updateSequenceItems();
		OrderPayment payment = new OrderPayment();
		payment.setMethodKey("dinheiro");
		payment.setMethodName("Dinheiro");
		payment.setValue(2000);
		order.getPayments().add(payment);
		order.calculateTotals();
		// One minute before the save; with the end date one minute after, the date filter covers
		// the moment the order was saved.
		Date before = new Date(System.currentTimeMillis() - 60000);

		OrderActionClientImp client = new OrderActionClientImp();
		Order saved = client.save(order);
		assertTrue(saved.getId() > 0);
		assertNotNull(saved.getWorkShiftId());

		Order found = client.find(saved.getId());
		assertEquals(order.getUuid(), found.getUuid());
		assertEquals(1700, found.getTotal());
		assertEquals("Suco de caju", found.getItems().get(0).getProductName());
		assertEquals(2000, found.getPayments().get(0).getValue());
		// findByUuid must resolve to the same row that save created.
		assertEquals(saved.getId(), client.findByUuid(order.getUuid()).getId());

		// the order list and the NFC-e admin screen filter by shift and by dates
		OrderFilters filters = new OrderFilters();
		filters.setWithPayments(true);
		filters.setWorkShiftId(saved.getWorkShiftId());
		filters.setInitDate(before);
		filters.setEndDate(new Date(System.currentTimeMillis() + 60000));
		List<Order> listed = client.list(filters);
		assertTrue(listed.stream().anyMatch(o -> o.getUuid().equals(order.getUuid())));
	}

	/**
	 * Paths a CLIENT calls that the server did not serve at first, and the server's error answer.
	 */
	@Test
	public void clientPathsAreServed() throws Exception {
		List<Customer> remote = new CustomerActionClientImp().listRemote("Ana", 5);
		// The first remote customer for the search "Ana" with limit 5 must be the one the seed
		// holds.
		assertEquals("Ana Souza", remote.get(0).getName());

		InutNFCe inut = new InutNFCe();
		inut.setSerie(1);
		// Gives a start number from 900000 to 989999 that changes with the clock, so repeated runs
		// void new numbers; for example, millis ending in 12345 voids 912345 to 912346.
		inut.setIniNumber(900000 + (int) (System.currentTimeMillis() % 90000));
		inut.setEndNumber(inut.getIniNumber() + 1);
		inut.setJust("Numeracao pulada por falha do sistema");
		NFCeResponse voided = new NFCeActionClientImp().inutNfce(inut);
		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, voided.getStatus());
		assertNotNull(voided.getProtocolNumber());

		// the store's tax categories, as the seed holds them
		assertEquals("5102", new TaxesActionClientImp().list().get(0).getValue("cfop"));

		// a 400 answer comes back as the server's message
		try {
			// A null second argument makes the server answer 400, so reaching fail() means no
			// OperationException was thrown.
			new CustomerActionClientImp().list("Ana", null);
			fail();
		} catch (OperationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro inesperado"));
		}
	}

	@Test
	public void serverPrintsWhatAClientWithoutPrinterSends() throws Exception {
		PrintingController printing = PrintingController.getInstance();
		// The current printers are copied before being replaced, and the finally block saves this
		// copy back even when an assertion fails.
		List<Printing> before = new ArrayList<>(printing.getEntities());
		printing.setPrintings(new ArrayList<>(Arrays.asList(printing.newPrinting("Caixa"))));
		printing.save();
		try {
			PrintingActionClientImp client = new PrintingActionClientImp();
			VoucherDTO voucher = new VoucherDTO();
			voucher.setCreatedAt(new Date());
			voucher.setValue(1500);
			voucher.setObservation("vale do cliente remoto");
			voucher.setReceipt("Joana");
			// The newest job number before printing; jobsAfter(mark) then holds only the jobs this
			// call produced.
			int mark = lastJob();
			assertTrue(client.printOnServerVoucher(voucher));
			assertTrue(jobsAfter(mark).stream().anyMatch(job -> text(job).contains("vale do cliente remoto")));

			Expense expense = new Expense();
			expense.setExpenseDate(new Date());
			expense.setValue(2500);
			expense.setDescription("gelo do terminal remoto");
			expense.setReceipt("Carlos");
			mark = lastJob();
			assertTrue(client.printOnServerExpense(expense));
			assertTrue(jobsAfter(mark).stream().anyMatch(job -> text(job).contains("gelo do terminal remoto")));

			// PrintingController.printPix on a CLIENT with no printer relays the Pix QR receipt
			// through printOnServerNFCe; the server prints it as a Pix QR, not as an NFC-e
			mark = lastJob();
			PixPrintReport pix = new PixPrintReport();
			pix.setPayload("00020126360014br.gov.bcb.pix0114+5571999990000520400005303986540615.005802BR");
			pix.setStore(Pdv.getInstance().getSettingsController().getStore());
			pix.setValue(1500);
			assertTrue(client.printOnServerNFCe(pix));
			// The Pix receipt is recognised by a job file ending in .png, not by text in the file
			// as the voucher and expense are.
			assertTrue(jobsAfter(mark).stream().anyMatch(job -> job.getName().endsWith(".png")));
		} finally {
			printing.setPrintings(new ArrayList<>(before));
			printing.save();
		}
	}

	private static File[] jobs() {
		// The printer directory comes from the opdv.printer.dir system property, with a default
		// path when it is not set.
		File dir = new File(System.getProperty("opdv.printer.dir", "/tmp/opdv-printers"), "Caixa");
		// Only files whose name starts with digits followed by '.' or '-' count as jobs; number()
		// relies on that prefix.
		File[] files = dir.listFiles((d, name) -> name.matches("\\d+[.-].*"));
		// listFiles returns null when the directory does not exist, so that case gives no jobs
		// instead of a NullPointerException.
		return files == null ? new File[0] : files;
	}

	/** The number of the newest job of the stand-in printer "Caixa". */
	private static int lastJob() {
		// With no job files the mark is 0, so every later job counts as new.
		return Arrays.stream(jobs()).mapToInt(LocalServerTest::number).max().orElse(0);
	}

	private static List<File> jobsAfter(int mark) {
		return Arrays.stream(jobs()).filter(job -> number(job) > mark).collect(Collectors.toList());
	}

	private static int number(File job) {
		// Splits at the first '.' or '-' and parses what comes before it; for example,
		// "12-receipt.txt" gives 12.
		return Integer.parseInt(job.getName().split("[.-]")[0]);
	}

	private static String text(File job) {
		try {
			// ISO-8859-1 maps every byte to one character, so any job file can be read as text for
			// the contains checks.
			return new String(Files.readAllBytes(job.toPath()), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
