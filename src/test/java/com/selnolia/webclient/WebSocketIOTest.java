package com.selnolia.webclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.messages.MessageType;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the backend pushes on the program's socket (WebSocketIO) reaches the main view's message
 * bar.
 */
public class WebSocketIOTest {

	private static Pdv pdv;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = PdvTestSupport.start();
	}

	/** Waits for the program's socket, which reconnects by itself after a drop. */
	@Before
	public void connected() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!PdvTestSupport.cloud().isPdvConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	@Test
	public void aMessagePushIsShownOnTheMessageBar() throws Exception {
		PdvTestSupport.cloud().pushWarningMessage("Aviso do servidor de teste");

		assertNotNull("the message bar does not show the pushed text", label("Aviso do servidor de teste"));
		// Hides the warning on the Swing event thread so it does not stay on the bar into the next
		// test.
		SwingUtilities.invokeAndWait(() -> pdv.getMainView().hideMessage(MessageType.WARNING));
	}

	@Test
	public void aPublishOffersTheUpdateAndTheButtonReloadsTheCatalog() throws Exception {
		// Kept so the reload can be seen as the published version rising above it.
		int version = pdv.getProductCache().getPublishedVersion();
		PdvTestSupport.cloud().publish();

		assertNotNull(label("Cadastros para atualizar. Por favor, clique em atualizar cadastros para receber as atualizações."));
		JLabel button = label("Atualizar Cadastros");
		assertNotNull(button);
		// A one-click MOUSE_PRESSED event, dispatched on the event thread, stands for the user
		// pressing the label.
		SwingUtilities.invokeAndWait(() -> button.dispatchEvent(
				new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false)));

		// The reload does not happen at once, so the version is checked every 200 ms for up to 30
		// seconds.
		long end = System.currentTimeMillis() + 30000;
		while (pdv.getProductCache().getPublishedVersion() == version && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue("the catalog was not reloaded", pdv.getProductCache().getPublishedVersion() > version);
	}

	private static JLabel label(String text) throws Exception {
		return PdvTestSupport.waitFor(() -> {
			// Matches every JLabel under the main view by exact text, and returns null when none
			// matches yet.
			for (JLabel label : PdvTestSupport.findAll(pdv.getMainView(), JLabel.class)) {
				if (text.equals(label.getText())) {
					return label;
				}
			}
			return null;
		}, null);
	}
}
