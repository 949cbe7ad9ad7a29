package com.selnolia.core;

import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.server.actions.ActionClientListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Test support for the counter jobs: the running program with a work shift and a cash desk open,
 * and a listener that waits for the controller's answer the way a screen's listener gets it.
 */
public final class Jobs {

	private Jobs() {
	}

	/** The program, with a shift and a cash desk open. */
	public static Pdv start() throws Exception {
		Pdv pdv = PdvTestSupport.start();
		ensureOpen();
		return pdv;
	}

	/** Opens the work shift and this terminal's cash desk when they are closed. */
	public static void ensureOpen() throws Exception {
		Pdv pdv = Pdv.getInstance();
		if (pdv.getWorkShiftController().getWorkShift() == null) {
			call((ActionClientListener<Void> l) -> pdv.getWorkShiftController().openShift(pdv.getLoginController().getLoggedUser(), l)).ok();
		}
		if (pdv.getCashDeskController().getCashDesk() == null) {
			call((ActionClientListener<Void> l) -> pdv.getCashDeskController().openCash(0, l)).ok();
		}
	}

	/**
	 * Runs an asynchronous controller call and waits for its answer. Give the listener's type
	 * where the call does not tell it, as in call((ActionClientListener<Void> l) -> ...).
	 */
	public static <T> Answer<T> call(Consumer<ActionClientListener<T>> action) throws InterruptedException {
		Answer<T> answer = new Answer<>();
		action.accept(answer);
		answer.await();
		return answer;
	}

	private static String printerDir;

	/**
	 * Gives this terminal a client via and the bill on the stand-in printer "Caixa" and a
	 * production via on "Cozinha", printing into a folder of this test run; returns the printings
	 * it had, for restorePrinters.
	 */
	public static List<Printing> usePrinters() throws Exception {
		printerDir = System.getProperty("opdv.printer.dir");
		System.setProperty("opdv.printer.dir", Files.createTempDirectory("tjobs-printers").toString());
		PrintingController printing = PrintingController.getInstance();
		List<Printing> before = new ArrayList<>(printing.getEntities());
		Printing client = printing.newPrinting("Caixa");
		Printing bill = printing.newPrinting("Caixa");
		bill.setLayout(LayoutOrderPrintEnum.ACCOUNT_PREVIEW);
		Printing production = printing.newPrinting("Cozinha");
		production.setLayout(LayoutOrderPrintEnum.ORDER_PRODUCTION);
		printing.setPrintings(new ArrayList<>(Arrays.asList(client, bill, production)));
		printing.save();
		return before;
	}

	public static void restorePrinters(List<Printing> before) throws Exception {
		PrintingController.getInstance().setPrintings(new ArrayList<>(before));
		PrintingController.getInstance().save();
		try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("opdv.printer.dir")))) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		if (printerDir == null) {
			System.clearProperty("opdv.printer.dir");
		} else {
			System.setProperty("opdv.printer.dir", printerDir);
		}
	}

	/** The text jobs the stand-in printer has written so far, oldest first. */
	public static List<String> printed(String printer) throws Exception {
		File dir = new File(System.getProperty("opdv.printer.dir", "/tmp/opdv-printers"), printer);
		File[] files = dir.listFiles((d, name) -> name.matches("\\d+\\.txt"));
		List<String> jobs = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files, (a, b) -> Integer.compare(number(a), number(b)));
			for (File file : files) {
				jobs.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
			}
		}
		return jobs;
	}

	/** All text the printer was sent after its first known jobs, joined. */
	public static String printedAfter(String printer, int known) throws Exception {
		List<String> jobs = printed(printer);
		return String.join("\n", jobs.subList(Math.min(known, jobs.size()), jobs.size()));
	}

	/** printedAfter once it holds the text, or after 10 seconds; for prints made after the answer. */
	public static String printedAfter(String printer, int known, String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		String printed = printedAfter(printer, known);
		while (!printed.contains(text) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			printed = printedAfter(printer, known);
		}
		return printed;
	}

	private static int number(File file) {
		return Integer.parseInt(file.getName().substring(0, file.getName().indexOf('.')));
	}

	/**
	 * A new order of one of each product saved from the new order screen's controller, with the
	 * payments given (a counter sale is paid on save); returns the saved order.
	 */
	public static Order sale(OrderSourceEnum source, int[] products, OrderPayment... payments) throws Exception {
		OrderController controller = Pdv.getInstance().getOrderController();
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(source);
		for (int product : products) {
			controller.addItem(item(product, 1, source));
		}
		for (OrderPayment payment : payments) {
			controller.addPayment(payment);
		}
		return call((ActionClientListener<Order> l) -> controller.save(l)).ok();
	}

	public static OrderItem item(int productId, double quantity, OrderSourceEnum source) {
		return new OrderItem(Pdv.getInstance().getProductCache().getProductById(productId), quantity, source);
	}

	public static OrderPayment payment(String key, int value) {
		OrderPayment payment = new OrderPayment();
		payment.setMethodKey(key);
		payment.setMethodName(Pdv.getInstance().getPaymentCache().getMethodByKey(key).getName());
		payment.setValue(value);
		return payment;
	}

	/**
	 * What a controller reported: success (message and value) or errors (messages and
	 * exceptions), in the order they came.
	 */
	public static class Answer<T> extends ActionClientListener<T> {
		public volatile String message;
		public volatile T value;
		public volatile boolean success;
		public final List<String> errors = new CopyOnWriteArrayList<>();
		public final List<Exception> exceptions = new CopyOnWriteArrayList<>();

		@Override
		public synchronized void onSucess(String message, T value) {
			this.message = message;
			this.value = value;
			this.success = true;
			notifyAll();
		}

		@Override
		public synchronized void onExceptionToUser(String message, Exception e) {
			errors.add(message);
			exceptions.add(e);
			notifyAll();
		}

		@Override
		public void onExceptionHandler(String title, Exception e) {
			onExceptionToUser(title, e);
		}

		@Override
		public void onFinish() {
		}

		/** Until success, or one second after the first error, or 30 seconds. */
		synchronized void await() throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			long errorEnd = Long.MAX_VALUE;
			while (!success && System.currentTimeMillis() < Math.min(end, errorEnd)) {
				if (!errors.isEmpty() && errorEnd == Long.MAX_VALUE) {
					errorEnd = System.currentTimeMillis() + 1000;
				}
				wait(100);
			}
		}

		/** Fails unless the call succeeded without errors; returns the value. */
		@SuppressWarnings("unchecked")
		public <V> V ok() {
			if (!success || !errors.isEmpty()) {
				AssertionError error = new AssertionError("expected success, got " + (success ? message : "no success")
						+ " errors " + errors);
				if (!exceptions.isEmpty() && exceptions.get(0) != null) {
					error.initCause(exceptions.get(0));
				}
				throw error;
			}
			return (V) value;
		}

		/** Fails unless the call reported an error; returns its first message. */
		public String error() {
			if (errors.isEmpty()) {
				throw new AssertionError("expected an error, got " + (success ? "success: " + message : "nothing"));
			}
			return errors.get(0);
		}
	}
}
