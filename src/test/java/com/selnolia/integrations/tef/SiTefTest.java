/*
 * Turns SiTef on through local settings, starts the integrations and waits for the SETUP OK
 * response before any test runs. The tests drive a PaymentScreen, the order cancel path and the
 * administrative menu. TEF responses are read through TefResponses listeners set on the shared
 * TEFController, and printed receipts through the job folders. The opdv.sitef.delay system
 * property sets how long responses are held back: 0 for speed, or 3000 where a prompt must stay up
 * long enough to press cancel. Each changed local setting's old value is written back after the
 * class, together with the printers.
 */
package com.selnolia.integrations.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.application.startup.StartIntegrationsAction;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.core.payment.PaymentMethod;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.integrations.PaymentScreen;
import com.selnolia.integrations.tef.TefResponse.Type;
import com.selnolia.integrations.tef.sitef.TEFController;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.payment.TefLoadingPanel2;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SiTef on this terminal (CliSiTef stand-in): a credit sale from the payment screen, its
 * cancellation, and the administrative menu of the cash menu.
 */
public class SiTefTest {

	/**
	 * Keys in the order they were set, each with its value from before; restore writes them back
	 * in that order, nulls included.
	 */
	private static final Map<String, String> before = new LinkedHashMap<>();
	private static List<Printing> printers;

	@BeforeClass
	public static void enableSiTef() throws Exception {
		Jobs.start();
		printers = Jobs.usePrinters();
		System.setProperty("opdv.sitef.delay", "0");
		set("LOCAL_CONFIG_TEF_SITEF_ENABLED", "true");
		set("LOCAL_CONFIG_TEF_SITEF_IP", "127.0.0.1");
		set("LOCAL_CONFIG_TEF_SITEF_STORE", "00000001");
		set("LOCAL_CONFIG_TEF_SITEF_TERMINAL", "PDV00001");
		set("LOCAL_CONFIG_TEF_SITEF_CNPJ", Pdv.getInstance().getSettingsController().getStore().getCnpj());
		set("LOCAL_CONFIG_TEF_SITEF_ADM_CODE", "1234");
		TefResponses setup = new TefResponses();
		// Set before start-up so the setup response is not missed; each later test sets its own
		// listener on the same controller.
		TEFController.getInstance().setListener(setup);
		new StartIntegrationsAction().runTask(null);
		// Blocks until a response with the message SETUP OK arrives.
		setup.await(r -> "SETUP OK".equals(r.getMessage()));
	}

	@AfterClass
	public static void restore() throws Exception {
		Jobs.restorePrinters(printers);
		SettingsLocalController local = Pdv.getInstance().getSettingsLocalController();
		before.forEach(local::setSetting);
	}

	private static void set(String key, String value) {
		SettingsLocalController local = Pdv.getInstance().getSettingsLocalController();
		// Read before setSetting, so the stored value is the old one.
		before.put(key, local.getSetting(key, null));
		local.setSetting(key, value);
	}

	@Test
	public void creditFromThePaymentScreenIsApprovedAndCancelledOnce() throws Exception {
		// A payment screen with 600 due, shown as R$ 6,00 on the receipt below.
		PaymentScreen screen = new PaymentScreen(600);
		try {
			screen.press(PaymentGroup.class, g -> g.isTef() && g.getDescription().equals("TEF Sitef"));
			screen.press(PaymentMethod.class, m -> m.getMethodKey().equals("tefcredito"));
			screen.awaitClosed();
		} finally {
			screen.close();
		}
		assertTrue(screen.isConfirm());
		assertEquals(1, screen.getPayments().size());
		OrderPayment paid = screen.getPayments().get(0);
		assertTrue(paid.isTef());
		assertEquals("credito", paid.getMethodKey());
		assertEquals(600, paid.getValue());
		// A six-digit authorization number and a nine-digit NSU.
		assertTrue(paid.getAuthNumber().matches("\\d{6}"));
		assertTrue(paid.getTefNSU().matches("\\d{9}"));
		assertNotNull(paid.getTefDate());
		assertTrue(paid.getTefMessageClient().contains("VIA CLIENTE"));
		assertTrue(paid.getTefMessage().contains("VIA ESTABELECIMENTO"));
		assertTrue(paid.getTefMessage().contains("VALOR: R$ 6,00"));

		// cancelling the order paid with it (order list, "Cancelar") reverses it and prints the receipt
		Order sold = Jobs.sale(OrderSourceEnum.SERVICEDESK, new int[] { 121 }, paid);
		OrderController orders = Pdv.getInstance().getOrderController();
		// The detail-edit context and a fresh load make cancel act on this order, as the order
		// list's Cancelar does.
		orders.setContext(OrderController.CONTEXT_ORDER_DETAIL_EDIT);
		orders.setSelectedEntity(sold);
		Jobs.call(orders::loadSelectedOrder).ok();
		int known = Jobs.printed("Caixa").size();
		Jobs.call((ActionClientListener<Void> l) -> orders.cancel("Estorno no cartao", l)).ok();
		String receipt = Jobs.printedAfter("Caixa", known);
		assertTrue(receipt, receipt.contains("COMPROVANTE DE CANCELAMENTO"));
		// The cancellation receipt names the sale by its NSU.
		assertTrue(receipt.contains("DOC. CANCELADO: " + paid.getTefNSU()));

		TefResponses again = new TefResponses();
		TEFController.getInstance().setListener(again);
		// A second cancel of the same payment is refused with a message.
		TEFController.getInstance().cancel(paid);
		assertTrue(again.hasMessage("Transacao ja cancelada"));
		// A short wait, so that a late approval would be caught by the next check.
		Thread.sleep(300);
		assertFalse(again.has(Type.OPERATION_APPROVED));
	}

	@Test
	public void debitAbortedWhileReadingTheCardAddsNothingAndLeavesTheScreenUsable() throws Exception {
		// Card reading is held for 3 seconds, long enough to find the prompt and press cancel.
		System.setProperty("opdv.sitef.delay", "3000");
		PaymentScreen screen = new PaymentScreen(800);
		// The watcher records the dialog messages shown meanwhile, which are checked at the end.
		try (DialogWatcher dialogs = new DialogWatcher("Sim")) {
			screen.press(PaymentGroup.class, g -> g.isTef() && g.getDescription().equals("TEF Sitef"));
			screen.press(PaymentMethod.class, m -> m.getMethodKey().equals("tefdebito"));
			// Waits for the loading panel to show the insert-card prompt.
			TefLoadingPanel2 waiting = PdvTestSupport.waitFor(() -> {
				TefLoadingPanel2 p = PdvTestSupport.find(screen.panel(), TefLoadingPanel2.class);
				return p != null && text(p).contains("Insira ou passe o cartao") ? p : null;
			}, null);
			JButton cancel = PdvTestSupport.find(waiting, JButton.class);
			// Queued on the event thread, so this thread can keep watching the label.
			SwingUtilities.invokeLater(cancel::doClick);
			// Waits until the panel reports the cancellation.
			PaymentScreen.await(() -> text(waiting).contains("Operação cancelada") ? true : null);
			Thread.sleep(300);
			assertTrue(screen.getPayments().isEmpty());
			assertFalse(waiting.isShowing());
			JOConfirmPanel bar = PdvTestSupport.find(screen.panel(), JOConfirmPanel.class);
			assertTrue(bar.getBtnOk().isEnabled() && bar.getBtnCancel().isEnabled());
			// No message about PIX may appear after the aborted debit.
			assertFalse(dialogs.messages().toString(), dialogs.messages().stream().anyMatch(m -> m.contains("PIX")));
		} finally {
			// Set back to 0 even on failure, since the other tests run with no delay.
			System.setProperty("opdv.sitef.delay", "0");
			screen.close();
		}
	}

	/**
	 * Closing the payment screen when its payments hold an approved card payment, with no card
	 * transaction running (a cash payment came after it), keeps that payment.
	 */
	@Test
	public void closingThePaymentScreenKeepsAnApprovedCardPayment() throws Exception {
		PaymentScreen screen = new PaymentScreen(5000);
		OrderPayment card = new OrderPayment();
		card.setMethodKey("credito");
		card.setTef(true);
		card.setValue(3000);
		// 3000 of the 5000 due already paid by an approved card payment.
		screen.addPayment(card);
		try (DialogWatcher dialogs = new DialogWatcher("Sim")) {
			// cancel runs on the event thread, and invokeAndWait returns only after it has
			// finished.
			SwingUtilities.invokeAndWait(screen.panel()::cancel);
		} finally {
			screen.close();
		}
		// The card payment is still in the list after the screen closes.
		assertEquals(1, screen.getPayments().size());
	}

	private static String text(TefLoadingPanel2 panel) {
		// The prompt and result text are read from the panel's first JLabel.
		return PaymentScreen.all(panel, JLabel.class).get(0).getText();
	}

	@Test
	public void admReprintWritesTheLastReceiptsAndACommunicationTestNone() throws Exception {
		TefResponses sale = new TefResponses();
		TEFController.getInstance().setListener(sale);
		// A 1990 debit, whose NSU is compared with the reprint later.
		TEFController.getInstance().payDebit(1990);
		String nsu = sale.await(Type.OPERATION_APPROVED).getNsu();
		// the sale is confirmed to SiTef just after its approval goes out
		Thread.sleep(300);
		// the install directory, where the program runs from
		PdvFiles.getApplicationHome().mkdirs();
		// The receipts are written in the install directory; they are deleted first, so the reads
		// below only see the new ones.
		File client = new File(PdvFiles.getApplicationHome(), "client.txt");
		File store = new File(PdvFiles.getApplicationHome(), "store.txt");
		client.delete();
		store.delete();

		// The answering thread starts before showTefAdm, which is called through invokeAndWait, so
		// the menu can be answered while the caller blocks.
		Thread menu = answerMenu("Reimpressao");
		SwingUtilities.invokeAndWait(() -> Pdv.getInstance().getMainView().showTefAdm());
		menu.join();
		// await polls until read returns the text.
		String clientText = PaymentScreen.await(() -> read(client));
		String storeText = PaymentScreen.await(() -> read(store));
		// The reprint starts with a header line, followed by the receipt title and the via name.
		assertTrue(clientText.startsWith("REIMPRESSAO\nCOMPROVANTE DE PAGAMENTO\nVIA CLIENTE"));
		assertTrue(storeText.startsWith("REIMPRESSAO\nCOMPROVANTE DE PAGAMENTO\nVIA ESTABELECIMENTO"));
		// The reprinted store via belongs to the debit just made.
		assertTrue(storeText.contains("NSU: " + nsu));

		TefResponses adm = new TefResponses();
		TEFController.getInstance().setListener(adm);
		menu = answerMenu("Teste de comunicacao");
		// adm() is called directly this time, not through the main view.
		TEFController.getInstance().adm();
		menu.join();
		TefResponse test = adm.await(Type.OPERATION_APPROVED);
		assertTrue(adm.hasMessage("Teste de comunicacao com o SiTef 127.0.0.1 OK"));
		// A communication test gives no receipts, so there is no client or store text.
		assertNull(test.getMessageClient());
		assertNull(test.getMessageStore());
	}

	private static String read(File file) throws Exception {
		// Null until the file exists and has content, so await keeps polling.
		return file.exists() && file.length() > 0 ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	/**
	 * Answers SiTef's next menu (a RadioGroupPanel in a JOptionPane) with the option whose text
	 * starts with the given one. The press comes in a later event than the one that saw the dialog
	 * open: a JOptionPane clears its value when its COMPONENT_SHOWN event is handled, so a press
	 * before that (a dialog opened off the event thread while that thread is busy) is lost and the
	 * dialog returns CLOSED_OPTION.
	 */
	private static Thread answerMenu(String option) {
		Thread thread = new Thread(() -> {
			try {
				// Finds any showing dialog that holds a RadioGroupPanel; waitFor repeats until one
				// is found.
				JDialog dialog = PdvTestSupport.waitFor(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && PdvTestSupport.find((JDialog) w, RadioGroupPanel.class) != null) {
							return (JDialog) w;
						}
					}
					return null;
				}, null);
				// Selecting and pressing happen together in one later event on the event thread,
				// after the event that saw the dialog open.
				SwingUtilities.invokeAndWait(() -> {
					RadioGroupPanel menu = PdvTestSupport.find(dialog, RadioGroupPanel.class);
					for (JRadioButton r : PdvTestSupport.findAll(menu, JRadioButton.class)) {
						// Only the option whose text starts with the given one stays selected.
						r.setSelected(r.getText().startsWith(option));
					}
					JOptionPane pane = PdvTestSupport.find(dialog, JOptionPane.class);
					// The first button of the option pane is pressed to confirm the choice.
					PdvTestSupport.findAll(pane, JButton.class).get(0).doClick();
				});
			} catch (Exception e) {
				// A failure ends the thread with an unchecked exception; join still returns.
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		return thread;
	}
}
