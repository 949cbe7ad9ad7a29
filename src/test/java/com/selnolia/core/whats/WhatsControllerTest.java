/*
 * A customer message pushed into the backend must reach WhatsController's chat list over the
 * WebSocketWhats socket and raise a notice label in the main view. An answer sent through the
 * controller must then appear in the backend chat, marked as from the store and tagged with this
 * client's socket id. The Pdv, the controller and the socket are set up once per class, and await
 * polls each asynchronous step until it yields a value.
 */
package com.selnolia.core.whats;

import static com.selnolia.core.Jobs.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.messages.MessageType;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.webclient.WebSocketWhats;

import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WhatsApp: a customer's message comes through WebSocketWhats to WhatsController, and the store's
 * answer, sent as the chat panel sends it, reaches the messaging backend.
 */
public class WhatsControllerTest {

	/**
	 * The key of the chat both in the controller's list and in the backend snapshot's whatsChats
	 * object.
	 */
	private static final String PHONE = "51988887777";
	private static Pdv pdv;
	private static WhatsController whats;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = PdvTestSupport.start();
		whats = pdv.getWhatsController();
		// StartWebSocketAction opens this socket when the local setting shows the WhatsApp screen
		if (pdv.getWebSocketWhats() == null) {
			pdv.setWebSocketWhats(new WebSocketWhats());
		}
		// Blocks until the socket has an id, which the last assertion compares with the one the
		// backend stored.
		await(() -> whats.getSocketId());
	}

	@Test
	public void aCustomerMessageArrivesAndTheAnswerReachesTheBackend() throws Exception {
		PdvTestSupport.cloud().pushWhatsMessage(PHONE, "Cliente do Whats", "Quero fazer um pedido");

		WhatsChat chat = await(() -> {
			for (WhatsChat c : whats.getChats()) {
				// Matching on the last text as well as the phone picks the chat carrying this
				// test's message rather than any earlier chat with the same number.
				if (PHONE.equals(c.getPhone()) && "Quero fazer um pedido".equals(c.getLastMessage().getText())) {
					return c;
				}
			}
			return null;
		});
		assertEquals("Cliente do Whats", chat.getName());
		assertNotNull(PdvTestSupport.waitFor(() -> {
			for (JLabel label : PdvTestSupport.findAll(pdv.getMainView(), JLabel.class)) {
				if ("Nova mensagem recebida via WhatsApp".equals(label.getText())) {
					return label;
				}
			}
			return null;
		}, null));

		// the chat list selects the chat and loads it; the chat panel then sends
		whats.setSelectedChat(chat);
		WhatsChat loaded = call((ActionClientListener<WhatsChat> l) -> whats.loadChat(PHONE, l)).ok();
		assertEquals(pdv.getSettingsController().getStore().getId(), loaded.getStoreId());
		WhatsMessage sent = call((ActionClientListener<WhatsMessage> l) -> whats.sendMessage(l, "Pode pedir!", loaded.getStoreId())).ok();
		assertTrue(sent.isFromStore());

		JsonObject answer = await(() -> {
			JsonObject c = PdvTestSupport.cloud().snapshot().getAsJsonObject("whatsChats").getAsJsonObject(PHONE);
			for (JsonElement m : c.getAsJsonArray("messages")) {
				if ("Pode pedir!".equals(m.getAsJsonObject().get("text").getAsString())) {
					return m.getAsJsonObject();
				}
			}
			return null;
		});
		assertTrue(answer.get("fromStore").getAsBoolean());
		assertEquals(whats.getSocketId(), answer.get("socketId").getAsString());
		// Hides the notice on the event thread so it does not stay on the shared main view.
		SwingUtilities.invokeAndWait(() -> pdv.getMainView().hideMessage(MessageType.WHATSAPP));
	}

	private static <T> T await(Callable<T> lookup) throws Exception {
		// Polls every 200 ms for up to 20 s; if the lookup is still null when time runs out, the
		// assertion fails with its message.
		long end = System.currentTimeMillis() + 20000;
		T value;
		while ((value = lookup.call()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertNotNull("not reached in 20 s", value);
		return value;
	}
}
