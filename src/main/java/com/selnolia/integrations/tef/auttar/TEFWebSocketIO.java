/*
 * Opens a socket.io client connection to a local server as soon as it is constructed, then lets
 * callers push objects to that server as JSON text. Connection events are only logged, so nothing
 * here reacts to a disconnect or error beyond the log line. Outgoing objects are turned into JSON
 * by a Gson from GsonFactory set up with the class's timestamp, date and time patterns, then
 * either emitted under the event name "event" or sent as a plain message.
 */
package com.selnolia.integrations.tef.auttar;

import com.selnolia.core.utils.GsonFactory;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class TEFWebSocketIO {

	private Logger log = Logger.getLogger(getClass());
	private static String SERVER_UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
	private static String SERVER_UTC_DATE_FORMAT = "yyyy-MM-dd";
	private static String SERVER_UTC_TIME_FORMAT = "HH:mm:ss";

	public static final String PRODUCTION = "http://127.0.0.1:2500";

	private Socket socket;
	/**
	 * Read once by connectToServer during construction; changing it afterwards does not move an
	 * existing connection.
	 */
	private String baseUrl = PRODUCTION;
	private String uuid;

	public TEFWebSocketIO() {
		connectToServer();
	}

	/** Conecta com a API através do socket.io */
	private void connectToServer() {

		try {
			
			log.info("connectToServer");
			
			socket = IO.socket(baseUrl);
			// This listener is registered on the Manager returned by io(), not on the socket
			// itself, so it logs events of the underlying connection.
			socket.io().on("transport", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					log.info("EVENT_TRANSPORT");
				}
			});
			
			socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					log.info("EVENT_CONNECT");
				}
			}).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT_CONNECT_TIMEOUT");
				}

			}).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT_DISCONNECT");
				}

			}).on(Socket.EVENT_ERROR, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT_ERROR");
				}

			}).on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					log.info("EVENT_RECONNECT");
				}
			})
			;

			// Handlers are registered before connect so no early event is missed; connect starts
			// the connection without waiting for it to be established.
			socket.connect();
			
		} catch (URISyntaxException e) {
			
			// On a malformed baseUrl the error is only printed, socket stays unassigned and the
			// constructor still returns normally.
			e.printStackTrace();
		}
	}
	
	
	/** 
	 * Método utilizado para enviar uma mensagem para o servidor (API).
	 * 
	 * @param content object to be sent to the server as JSON
	 */
	public void emitMessageToServer(String type, Object content) {
		System.out.println("TEFWebSocketIO.emitMessageToServer() content: "+content);
		// A new Gson is built on each call, and what goes out is the JSON String of content rather
		// than the object itself.
		socket.emit("event",
				GsonFactory.createGson(SERVER_UTC_TIMESTAMP_FORMAT, SERVER_UTC_DATE_FORMAT, SERVER_UTC_TIME_FORMAT).toJson(content));
	}


	/** Envia o conteúdo como JSON numa mensagem simples do socket. */
	public void sendMessageToServer(Object content) {
		System.out.println("TEFWebSocketIO.sendMessageToServer() "+content);
		// Socket.send emits the JSON String under socket.io's "message" event instead of "event".
		socket.send(GsonFactory.createGson(SERVER_UTC_TIMESTAMP_FORMAT, SERVER_UTC_DATE_FORMAT, SERVER_UTC_TIME_FORMAT).toJson(content));
	}

	
	public void close() {
		socket.close();
	}

	  public static void main(String[] args)  {
		  new TEFWebSocketIO();
	  	}


}
