/*
 * Exercises the cash desk and work shift of one terminal that is started once and shared by every
 * test, driving CashDeskController and WorkShiftController through the listener-based call helper.
 * Before each test Jobs.ensureOpen provides an open desk and shift, so a test may close either one
 * freely. The checks read the controllers' in-memory desk or shift, the stored rows, and the text
 * sent to the "Caixa" printer. Printers are redirected once before the tests and restored after
 * all of them, so each printout check compares the printed count taken just before an action with
 * what came after it.
 */
package com.selnolia.core.cashdesk;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.payment;
import static com.selnolia.core.Jobs.sale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.withdrawal.Withdrawal;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.core.workshift.WorkShiftController;
import com.selnolia.core.workshift.WorkShiftService;
import com.selnolia.persistence.ServicePersistenceFactory;
import com.selnolia.server.actions.ActionClientListener;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cash menu's jobs: cash desk entries, closing and opening (CashDeskController) and the work
 * shift close and open (WorkShiftController), as MainView and the cash desk views call them.
 */
public class CashMenuTest {

	/**
	 * Shared by all tests: its controllers keep the current desk and shift from one test to the
	 * next.
	 */
	private static Pdv pdv;
	private static CashDeskController cash;
	private static WorkShiftController shift;
	/**
	 * Printer setup returned by usePrinters at class start and handed back to restorePrinters at
	 * class end.
	 */
	private static List<Printing> printers;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		cash = pdv.getCashDeskController();
		shift = pdv.getWorkShiftController();
		printers = Jobs.usePrinters();
	}

	@Before
	public void open() throws Exception {
		// Whatever the previous test closed, each test starts with an open desk and shift.
		Jobs.ensureOpen();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Leaves the terminal open for whatever runs next, then puts the printers back.
		Jobs.ensureOpen();
		Jobs.restorePrinters(printers);
	}

	/** Closes this terminal's cash desk with the totals the system counted, as CashDeskCloseView does. */
	private static void closeCash() throws Exception {
		// Closing needs an open desk, and the declared totals are exactly the ones the system
		// counted.
		assertNotNull(cash.getCashDesk());
		List<CashDeskEntry> counted = cash.loadSalesEntries();
		// The close must report success, after which the controller holds no desk.
		call((ActionClientListener<Void> l) -> cash.closeCash(counted, l)).ok();
		assertNull(cash.getCashDesk());
	}

	@Test
	public void cashDeskEntriesAreCountedPerPaymentAndClosed() throws Exception {
		// Closes the desk ensureOpen opened, so the next desk starts from a known opening balance
		// of 10000 with no entries.
		closeCash();
		call((ActionClientListener<Void> l) -> cash.openCash(10000, l)).ok();
		CashDesk desk = cash.getCashDesk();
		assertEquals(10000, desk.getStartBalance());

		// Paid 5000 in cash; the drawer check below counts 1200 of change, so these two items come
		// to 3800.
		sale(OrderSourceEnum.SERVICEDESK, new int[] { 101, 102 }, payment("dinheiro", 5000));
		sale(OrderSourceEnum.SERVICEDESK, new int[] { 122 }, payment("credito", 800));
		// The debit carries the first cached withdrawal reason; the credit below is made without
		// one.
		Withdrawal reason = pdv.getWithdrawalCache().getWhitdrawals().get(0);
		call((ActionClientListener<Void> l) -> cash.createUserEntry(EntryType.DEBIT, 1500, "Troco para o caixa 2", reason, l)).ok();
		call((ActionClientListener<Void> l) -> cash.createUserEntry(EntryType.CREDIT, 700, "Moedas", null, l)).ok();
		// an advance paid by Pix for a scheduled order
		OrderPaymentAdvance advance = new OrderPaymentAdvance();
		advance.setMethodKey("pix");
		advance.setMethodId(5);
		advance.setValue(1000);
		advance.setOrderIds(999);
		assertTrue(cash.saveOrderPaymentAdvance(advance));
		// A zero credit is refused with this message, and it adds nothing to the deposit total
		// checked below.
		String refused = call((ActionClientListener<Void> l) -> cash.createUserEntry(EntryType.CREDIT, 0, "", null, l)).error();
		assertEquals("O valor informado deve ser maior do que R$0,00", refused);

		CashDesk withEntries = cash.getCashDesk();
		// These totals come from user entries only: the 1500 debit and the 700 credit, not from
		// the sales or the advance.
		assertEquals(1500, withEntries.getTotalWithDrawal());
		assertEquals(700, withEntries.getTotalDeposit());
		List<CashDeskEntry> counted = cash.loadSalesEntries();
		// drawer: cash 5000 less change 1200, less the withdrawal, plus the deposit and the opening
		CashDeskEntry drawer = counted.stream().filter(e -> e.getPaymentKey().equals("dinheiro")).findFirst().get();
		// 5000 - 1200 - 1500 + 700 + 10000 = 13000; the opening balance is counted on the cash
		// line.
		assertEquals(5000 - 1200 - 1500 + 700 + 10000, drawer.getValueSystem());
		assertEquals("Dinheiro na gaveta", drawer.getDescription());
		CashDeskEntry card = counted.stream().filter(e -> e.getPaymentKey().equals("credito")).findFirst().get();
		assertEquals(800, card.getValueSystem());
		assertEquals("Cartão de crédito", card.getDescription());
		// The pix advance of 1000 gets its own counted line, although no sale was paid by pix.
		assertEquals(1000, counted.stream().filter(e -> e.getPaymentKey().equals("pix")).findFirst().get().getValueSystem());

		// Printout count before the close, so printedAfter reads only what the close printed.
		int client = Jobs.printed("Caixa").size();
		call((ActionClientListener<Void> l) -> cash.closeCash(counted, l)).ok();
		assertNull(cash.getCashDesk());
		// The closed desk is read back through the desk actions, looked up by its shift, because
		// the controller no longer holds it.
		CashDesk closed = cash.getCashDeskActions().listCashDeskByWorkShift(desk.getWorkShiftId()).stream()
				.filter(d -> d.getId() == desk.getId()).findFirst().get();
		assertNotNull(closed.getClosedAt());
		// The first 40 characters of the stored report must appear in the printout.
		assertTrue(closed.getTextPrinted(), Jobs.printedAfter("Caixa", client).contains(closed.getTextPrinted().substring(0, 40)));
		// the sales of the desk: the two sales and the advance
		assertTrue(closed.getTextPrinted(), closed.getTextPrinted().matches("(?s).* Total de vendas desse caixa -*\\n +56\\.00\\n.*"));
		// Reopens at once, so the shared controller holds a desk again.
		Jobs.ensureOpen();
	}

	@Test
	public void workShiftClosesOnlyAfterTheCashDeskAndNumbersRestart() throws Exception {
		WorkShift open = shift.getWorkShift();
		// With the desk still open the shift close is refused, and the message names the open
		// desk's id.
		String refused = call((ActionClientListener<Void> l) -> shift.closeShift(pdv.getLoginController().getLoggedUser(), l)).error();
		assertTrue(refused, refused.startsWith("O caixa " + cash.getCashDesk().getId() + " está aberto desde "));
		assertNotNull(shift.getWorkShift());

		// Gives the shift an order, so the restart of order numbering can be seen after the
		// reopen.
		sale(OrderSourceEnum.PHONE, new int[] { 121 });
		closeCash();
		call((ActionClientListener<Void> l) -> shift.closeShift(pdv.getLoginController().getLoggedUser(), l)).ok();
		assertNull(shift.getWorkShift());
		// The closed shift is read from storage by its old id, since the controller now has none.
		try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
			WorkShift closed = service.find(open.getId());
			assertNotNull(closed.getClosingDate());
			assertEquals(pdv.getLoginController().getLoggedUser().getId(), closed.getClosingUser());
			assertTrue(closed.getTextPrinted().contains("FECHAMENTO DE TURNO"));
		}

		// Opens a new shift with a new desk; the desk must belong to the new shift.
		Jobs.ensureOpen();
		WorkShift reopened = shift.getWorkShift();
		assertNotEquals(open.getId(), reopened.getId());
		assertEquals(pdv.getLoginController().getLoggedUser().getId(), reopened.getOpeningUser());
		assertEquals(reopened.getId(), cash.getCashDesk().getWorkShiftId());
		// The first sale of the new shift is numbered 1.
		assertEquals(1, sale(OrderSourceEnum.PHONE, new int[] { 121 }).getWorkShiftCount().intValue());

		// a second shift: its report lists the products sold, and a cancelled order sold none
		sale(OrderSourceEnum.PHONE, new int[] { 121 });
		// Cancels the order just sold; of the two sales of product 121 in this shift only one
		// counts, hence quantity 1 in the report.
		call((ActionClientListener<Void> l) -> pdv.getOrderController().cancel("Cliente desistiu do pedido", l)).ok();
		// Adds the products-sold section to the shift report; the finally block switches it back
		// off for the other tests.
		pdv.getSettingsController().setSetting("CONFIG_WORKSHIFT_ITEMS_SALES", "true");
		try {
			closeCash();
			int client = Jobs.printed("Caixa").size();
			call((ActionClientListener<Void> l) -> shift.closeShift(pdv.getLoginController().getLoggedUser(), l)).ok();
			String report = Jobs.printedAfter("Caixa", client);
			// On failure the message shows the printout, both counts and the printer directory
			// property.
			assertTrue(report + "|" + client + "|" + Jobs.printed("Caixa").size() + "|" + System.getProperty("opdv.printer.dir"), report.matches("(?s).*Produtos vendidos -*\\n.*\\nRefrigerante Lata +1\\n.*"));
		} finally {
			pdv.getSettingsController().setSetting("CONFIG_WORKSHIFT_ITEMS_SALES", "false");
		}
	}

	@Test
	public void shiftCloseIsBlockedByUnpaidOrdersWhenTheSettingSaysSo() throws Exception {
		sale(OrderSourceEnum.PHONE, new int[] { 123 });
		// Turns on blocking the shift close while orders are unpaid; the finally block turns it
		// off again.
		pdv.getSettingsController().setConfigWorkshiftClosedBlockedPendingOrders(true);
		try (DialogWatcher watcher = new DialogWatcher("Não")) {
			// The close screen runs on the Swing event thread, and its message may come after
			// invokeAndWait returns, hence the polling below.
			SwingUtilities.invokeAndWait(() -> pdv.getMainView().showCloseWorkShift());
			String expected = "Para fechar o turno pague ou cancele os pedidos pendentes.";
			// Polls every 100 ms, for at most 10 seconds, for a dialog message ending in the
			// expected text.
			long end = System.currentTimeMillis() + 10000;
			while (!watcher.messages().stream().anyMatch(m -> m.endsWith(expected)) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(watcher.messages().toString(), watcher.messages().stream().anyMatch(m -> m.endsWith(expected)));
		} finally {
			pdv.getSettingsController().setConfigWorkshiftClosedBlockedPendingOrders(false);
		}
		// The refused close leaves the shift open.
		assertNotNull(shift.getWorkShift());
	}
}
