/*
 * Connects to a WhatsApp message service over Socket.IO on behalf of the current store and passes
 * incoming chats to the Whats controller. The constructor authenticates to get a token and reads
 * the store id, and it connects only when the token is not null. Each request carries the token as
 * an access header. Chats arrive on an event named with the store id and are converted from JSON
 * into WhatsChat objects. On connection-state events, the current socket id is handed to the
 * controller.
 */
package com.selnolia.webclient;

import com.selnolia.application.Pdv;
import com.selnolia.core.whats.WhatsChat;
import com.selnolia.core.whats.WhatsMessage;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketWhats  {

	private Logger log = Logger.getLogger(getClass());

	public static final String WHATS_URL = "https://whats-api.example";
	public static final String LOCAL_WHATS_URL = "http://127.0.0.1:4010";
	
	private Socket socket;
	
	private String token;
	
	private int storeId;

	public WebSocketWhats() {
		super();
		
		log.info("inicializando...");
		// When authenticate returns null, connectToServer is skipped and socket stays null, so
		// close would throw a NullPointerException.
		this.token = Pdv.getInstance().getWhatsController().authenticate();
		// Read before connecting, because the event name for incoming chats is built from this
		// value.
		this.storeId = Pdv.getInstance().getSettingsController().getStore().getId();
		if (this.token != null) {
			connectToServer();
		} else {
			log.info("WHATS TOKEN IS NULL ");
		}
	}

	private void connectToServer() {
		try {
			log.info("connectToServer");

			// Uses the local URL only in local mode, and otherwise uses WHATS_URL.
			socket = IO.socket(Pdv.getInstance().isLocalMode() ? LOCAL_WHATS_URL : WHATS_URL);
			
			socket.io().on("transport", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					Transport transport = (Transport) args[0];
					transport.on("requestHeaders", new Emitter.Listener() {
						@SuppressWarnings("unchecked")
						@Override
						public void call(Object... args) {
							Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
							headers.put("x-access-token", Arrays.asList(token));
						}
					});
				}
			});
			

			// chats for this store arrive on an event named after the store id
			socket.on(String.valueOf(storeId), new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("******** "  + args[0]);
					try {
						JSONObject json = (JSONObject) args[0];
						WhatsChat chatNew = new WhatsChat();
						// The name is optional and defaults to an empty string. A missing phone,
						// messages or text throws a JSONException, which is caught below, and then
						// no chat is delivered.
						chatNew.setName(json.has("name") ? json.getString("name") : "");
						chatNew.setPhone(json.getString("phone"));
						log.info("json.getString(\"phone\") " +  json.getString("phone"));
						JSONArray jsonArray = json.getJSONArray("messages");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonDet = jsonArray.getJSONObject(i);
							WhatsMessage m = new WhatsMessage();
							m.setText(jsonDet.getString("text"));
							// The timestamp is the time the message is received here, not a time
							// taken from the payload.
							m.setCreatedAt(new Date());
							chatNew.addMessage(m);
						}
						System.out.println("chatNew " + chatNew);
						Pdv.getInstance().getWhatsController().receiveMessage(chatNew);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			})
			.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					System.out.println("EVENT_CONNECT() ");
					System.out.println("socket.id " + socket.id());
					// The socket id is null until a connection is established, so only a non-null
					// id is passed to the controller.
					if (socket.id() != null) {
						Pdv.getInstance().getWhatsController().setSocketId(socket.id());
					}
				}
			})
			.on("open", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					System.out.println("EVENT_OPEN() ");
					System.out.println("socket.id " + socket.id());
					System.out.println(">>>>>>>>>>>>>>>>> " + socket.connected());
					if (socket.id() != null) {
						Pdv.getInstance().getWhatsController().setSocketId(socket.id());
					}
				}
			})
			.on("reconnect", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					System.out.println("EVENT_RECONNECT() ");
					System.out.println("socket.id " + socket.id());
					if (socket.id() != null) {
						Pdv.getInstance().getWhatsController().setSocketId(socket.id());
					}
				}
			})
			.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					System.out.println("EVENT_DISCONNECT() ");
					System.out.println("socket.id " + socket.id());
					System.out.println("socket.id " + args.length);
					if (socket.id() != null) {
						// After a disconnect the id is usually null, so the previously stored id
						// is kept.
						Pdv.getInstance().getWhatsController().setSocketId(socket.id());
					}
				}
			})
			.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					System.out.println("EVENT_CONNECT_ERROR() ");
					System.out.println("socket.id " + socket.id());
				}
			})
			.on("event", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info(">>>>> EVENT " + args[0]);
					System.out.println("socket.id >>>>  " +  socket.id());
				}
			});

			// The id printed here may still be null, because the connection completes later, when
			// EVENT_CONNECT fires.
			Socket connect = socket.connect();
			System.out.println(" socket.id >>>>>>>>>>>>>>>>> " + connect.id());
			socket.emit("event", "TESTE1");

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	

	public void close() {
		this.socket.close();
	}
	
	/**
	 * The constructor already calls connectToServer when a token is obtained, so this second call
	 * builds a new socket and overwrites the field.
	 */
	public static void main(String[] args) {
		WebSocketWhats web = new WebSocketWhats();
		web.connectToServer();
	}
	
}
