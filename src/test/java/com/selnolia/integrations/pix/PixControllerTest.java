/*
 * Drives a PaymentScreen with a CPF typed in and the Pix group pressed, against the cloud server
 * that PdvTestSupport runs. The auto-confirm delay is set to 0, and each test confirms its charge
 * itself through confirmPix. A new charge is detected when lastPixPaymentId differs from the value
 * read before the test. PixController's waiting panel is polled until its QR code and value label
 * show. Each test closes the screen in a finally block.
 */
package com.selnolia.integrations.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.integrations.PaymentScreen;
import com.selnolia.view2.payment.PixLoadingPanel;

import java.util.Arrays;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import cloud.CloudServer;

/**
 * Pix from the payment screen against the cloud stand-in's payment/pix routes: a charge created and
 * paid, a charge created and cancelled, and the minimum value.
 */
public class PixControllerTest {

	private static final String CPF = "52998224725";

	private static CloudServer cloud;

	@BeforeClass
	public static void start() throws Exception {
		PdvTestSupport.start();
		cloud = PdvTestSupport.cloud();
		cloud.setPixAutoConfirmSeconds(0);
	}

	@Test
	public void chargeCreatedAndPaidClosesTheScreenWithThePixPayment() throws Exception {
		// The id before pressing; a different id afterwards means this test's charge was created.
		String previous = cloud.lastPixPaymentId();
		PaymentScreen screen = new PaymentScreen(1500);
		try {
			screen.document(CPF);
			pressPix(screen);
			// Objects.equals also handles a null previous id when no charge existed before.
			String id = PaymentScreen.await(() -> Objects.equals(cloud.lastPixPaymentId(), previous) ? null : cloud.lastPixPaymentId());
			// Confirming only after the QR shows means the screen is already waiting for this
			// payment.
			PaymentScreen.await(() -> qrShown() ? true : null);
			cloud.confirmPix(id);
			// The screen closes itself once the payment is confirmed; otherwise awaitClosed fails
			// and lists the payments.
			screen.awaitClosed();
		} finally {
			screen.close();
		}
		assertTrue(screen.isConfirm());
		assertEquals(1, screen.getPayments().size());
		OrderPayment paid = screen.getPayments().get(0);
		assertEquals("pix_pdv", paid.getMethodKey());
		// The full total of 1500 cents, paid in one Pix payment.
		assertEquals(1500, paid.getValue());
		assertTrue(paid.isPixPdv());
	}

	@Test
	public void chargeCancelledFromTheWaitingPanelIsCancelledAtTheBackend() throws Exception {
		String previous = cloud.lastPixPaymentId();
		PaymentScreen screen = new PaymentScreen(2000);
		// The watcher is given Sim for the dialogs that the cancel raises; its messages() are read
		// below.
		try (DialogWatcher dialogs = new DialogWatcher("Sim")) {
			screen.document(CPF);
			pressPix(screen);
			String id = PaymentScreen.await(() -> Objects.equals(cloud.lastPixPaymentId(), previous) ? null : cloud.lastPixPaymentId());
			PaymentScreen.await(() -> qrShown() ? true : null);
			JButton cancel = PaymentScreen.all(PixController.getInstance().getProcessingPix(), JButton.class).stream()
					.filter(b -> b.getText().equals("Cancelar")).findFirst().get();
			// invokeLater rather than invokeAndWait, because the click may open a modal dialog
			// that would block this thread.
			SwingUtilities.invokeLater(cancel::doClick);
			PaymentScreen.await(() -> dialogs.messages().contains("PIX cancelado com sucesso.") ? true : null);
			// the program's own wait for the payment ends with the backend's answer
			PaymentScreen.await(() -> message().contains("Cobrança PIX cancelada") ? true : null);
			// A confirmation after the cancel must not pay the charge: after 300 ms the screen is
			// still open and the waiting panel is hidden.
			cloud.confirmPix(id);
			Thread.sleep(300);
			assertTrue(screen.isOpen());
			assertFalse(PixController.getInstance().getProcessingPix().isShowing());
		} finally {
			screen.close();
		}
		// No payment was added for the cancelled charge.
		assertTrue(screen.getPayments().isEmpty());
	}

	@Test
	public void belowFiveReaisNoChargeIsCreated() throws Exception {
		String previous = cloud.lastPixPaymentId();
		// 499 cents is one short of the R$ 5,00 minimum the dialog states.
		PaymentScreen screen = new PaymentScreen(499);
		try (DialogWatcher dialogs = new DialogWatcher()) {
			screen.document(CPF);
			pressPix(screen);
			PaymentScreen.await(() -> dialogs.messages().contains("O valor mínimo para pagamento PIX é de R$ 5,00") ? true : null);
		} finally {
			screen.close();
		}
		// An unchanged id shows that no charge reached the backend.
		assertEquals(previous, cloud.lastPixPaymentId());
		assertTrue(screen.getPayments().isEmpty());
	}

	private static void pressPix(PaymentScreen screen) throws Exception {
		// Picks the group whose first payment method has the key pix_pdv.
		screen.press(PaymentGroup.class, g -> g.getPaymentMethods().get(0).getMethodKey().equals("pix_pdv"));
	}

	private static boolean qrShown() {
		PixLoadingPanel waiting = PixController.getInstance().getProcessingPix();
		// The QR counts as shown only when both the print button is visible and a label with an
		// icon shows the Valor: text.
		return waiting.getBtPrintQr().isVisible() && PaymentScreen.all(waiting, JLabel.class).stream().anyMatch(l -> l.getIcon() != null && l.getText().startsWith("Valor: "));
	}

	private static String message() {
		// The first label among the panel's direct children holds its status text; get() throws if
		// there is none.
		return Arrays.stream(PixController.getInstance().getProcessingPix().getComponents()).filter(c -> c instanceof JLabel)
				.map(c -> ((JLabel) c).getText()).findFirst().get();
	}
}
