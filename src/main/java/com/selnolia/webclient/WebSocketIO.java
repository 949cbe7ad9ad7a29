/*
 * Keeps a Socket.IO connection between this terminal and a server chosen by run mode, and turns
 * server events into local actions. The constructor picks the base URL, reads the terminal UUID
 * and connects. Every transport request carries the UUID as a header. Incoming events start order
 * sync, post update notices, block and exit the application, update the store's open status or
 * reset the NFC-e number. sendMessageToServer serializes an object to JSON and emits it under a
 * given event name, and close shuts the socket.
 */
package com.selnolia.webclient;

import com.selnolia.application.Pdv;
import com.selnolia.core.messages.Message;
import com.selnolia.core.messages.MessageType;
import com.selnolia.core.messages.actions.ActionUpdateRecords;
import com.selnolia.core.utils.GsonFactory;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class WebSocketIO  {

	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * These date formats are passed to GsonFactory, so dates in outgoing payloads are written in
	 * these patterns.
	 */
	private static String SERVER_UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
	private static String SERVER_UTC_DATE_FORMAT = "yyyy-MM-dd";
	private static String SERVER_UTC_TIME_FORMAT = "HH:mm:ss";
	
	
	public static final String PRODUCTION = "http://203.0.113.10:6002";
	public static final String HOMOLOG = "http://homolog-server.example:9010";
	public static final String LOCAL = "http://127.0.0.1:4010";
	
	private Socket socket;
	
	private String baseUrl = PRODUCTION;
	private String uuid;

	public WebSocketIO()  {
		super();
		
		// Local mode is checked after homolog mode, so when both flags are true the result is
		// LOCAL.
		baseUrl = PRODUCTION;
		if (Pdv.getInstance().isHomoloMode()) {
			baseUrl = HOMOLOG;
			log.info("HOMOLOG MODE URL: " + baseUrl);
		}
		if (Pdv.getInstance().isLocalMode()) {
			baseUrl = LOCAL;
			log.info("LOCAL MODE URL: " + baseUrl);
		}
		// The UUID must be set before connectToServer, because the requestHeaders listener reads
		// this field on each request.
		uuid = Pdv.getInstance().getPropertiesController().getUUID();
		
		connectToServer();
	}

	private void connectToServer() {
		try {
			log.info("connectToServer");

			socket = IO.socket(baseUrl);
			
			// sends the terminal UUID as token header on every transport request
			socket.io().on("transport", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					Transport transport = (Transport) args[0];
					transport.on("requestHeaders", new Emitter.Listener() {

						@SuppressWarnings("unchecked")
						@Override
						public void call(Object... args) {
							// The listener edits the header map in place, so the added entry goes
							// out with that transport request.
							Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
					
							log.info("uuid header set");
							headers.put("x-pdv-token", Arrays.asList(uuid));
						}

					});
				}

			});
			

			socket.on("order", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("Received ORDER via websocket...vai rodar o pending... " + args[0]);
					// The payload is only logged, because the sync receiver fetches pending orders
					// itself.
					Pdv.getInstance().getOrderSyncReceiver().execute();
				}
			}).on("publish", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("PUBLISH");
					// Builds and shows the message on the Swing event thread instead of the
					// socket's callback thread.
					SwingUtilities.invokeLater(() -> {
						Message m = new Message("Cadastros para atualizar. Por favor, clique em atualizar cadastros para receber as atualizações.", MessageType.PUBLISHED, "Atualizar Cadastros");
						m.setAction(new ActionUpdateRecords());
						Pdv.getInstance().getMessageController().showMessage(m);
					});
				}
			}).on("blocked", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("SYSTEM BLOCKED");
					SwingUtilities.invokeLater(() -> Pdv.getInstance().getMainView().showMessage("SISTEMA BLOQUEADO. Fechando em 10 segundos..", MessageType.BEFORE_BLOQUED, "OK", null));
					// The licence is blocked before the wait, so it is already blocked when the
					// process exits. The sleep blocks the listener's own thread for 10,000 ms,
					// which is 10 seconds and matches the text of the warning.
					Pdv.getInstance().getPropertiesController().blockLicence();
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.exit(0);
				}	
			}).on("open", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("OPEN STATUS UPDATE " + args[0]);
					// The payload must be a number in text form, for example "1". A non-numeric
					// value makes parseInt throw, and then the main view is not refreshed.
					Pdv.getInstance().getSettingsController().setStoreStatusOnlineOnlyLocal(Integer.parseInt(args[0].toString()));
					Pdv.getInstance().getMainView().updateStoreOpenStatus();	
				}
			}).on("updateNfceSerie", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("UPDATE NFCE SERIE: vai alterar o numero da nota localmente para 0 ");
					Pdv.getInstance().getSettingsController().setNFCeNumber(0);
				}
			}).on("event", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT " + args[0]);
				}
			}).on("message", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("MESSAGE " + args[0]);
					SwingUtilities.invokeLater(() -> Pdv.getInstance().getMainView().showMessage(args[0].toString(), MessageType.WARNING, "OK", null));
				}
			})

			.on("disconnect", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT_DISCONNECT");
				}
			}).on("error", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT_ERROR");
				}
			}).on("reconnect", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT_RECONNECT");
				}
			});

			// All listeners are registered before connecting, so no event that arrives early is
			// missed.
			socket.connect();
			socket.emit("event", "TESTE1");

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Envia mensagem para socket
	 * @param type
	 * @param content
	 */
	public void sendMessageToServer(String type, Object content) {
		// A new Gson instance is built on each call, using the three server date formats.
		socket.emit(type, GsonFactory.createGson(SERVER_UTC_TIMESTAMP_FORMAT, SERVER_UTC_DATE_FORMAT, SERVER_UTC_TIME_FORMAT).toJson(content));
	}

	public void close() {
		this.socket.close();
	}
	
}
