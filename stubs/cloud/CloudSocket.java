/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

/**
 * The socket.io server (netty-socketio, Engine.IO
 * v3, as socket.io-client 1.0.x needs). Both program sockets connect here in local mode and are told
 * apart by the header they send: WebSocketIO sends x-pdv-token (any terminal UUID is let in),
 * WebSocketWhats sends x-access-token, which must be the token GET auth/tokenwhats handed out.
 */
public class CloudSocket {

	private static final String PDV_HEADER = "x-pdv-token";
	private static final String WHATS_HEADER = "x-access-token";

	final int port;
	private final CloudState state;
	private SocketIOServer server;

	CloudSocket(CloudState state, int port) {
		this.state = state;
		this.port = port;
	}

	synchronized void start() {
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		SocketConfig socketConfig = new SocketConfig();
		socketConfig.setReuseAddress(true);
		config.setSocketConfig(socketConfig);
		config.setAuthorizationListener(this::authorized);
		server = new SocketIOServer(config);
		server.addConnectListener(client -> CloudServer.log("socket connected " + kind(client.getHandshakeData()) + " " + client.getSessionId()));
		server.addDisconnectListener(client -> CloudServer.log("socket disconnected " + client.getSessionId()));
		server.addEventListener("event", Object.class, (client, data, ack) -> CloudServer.log("socket event from " + kind(client.getHandshakeData()) + ": " + data));
		server.start();
	}

	synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private boolean authorized(HandshakeData data) {
		String pdv = data.getHttpHeaders().get(PDV_HEADER);
		String whats = data.getHttpHeaders().get(WHATS_HEADER);
		return (pdv != null && !pdv.trim().isEmpty()) || state.whatsToken.equals(whats);
	}

	private static String kind(HandshakeData data) {
		return data.getHttpHeaders().get(PDV_HEADER) != null ? "pdv" : "whats";
	}

	/** Sends an event to every connected WebSocketIO (PDV) client. */
	synchronized void emitToPdv(String event, Object... args) {
		emit(true, event, args);
	}

	/** Sends an event to every connected WebSocketWhats client. */
	synchronized void emitToWhats(String event, Object... args) {
		emit(false, event, args);
	}

	/** How many WebSocketIO (PDV) clients are connected. */
	synchronized int pdvClients() {
		int n = 0;
		if (server != null) {
			for (SocketIOClient client : server.getAllClients()) {
				n += kind(client.getHandshakeData()).equals("pdv") ? 1 : 0;
			}
		}
		return n;
	}

	private void emit(boolean pdv, String event, Object... args) {
		if (server == null) {
			return;
		}
		int n = 0;
		for (SocketIOClient client : server.getAllClients()) {
			if (kind(client.getHandshakeData()).equals(pdv ? "pdv" : "whats")) {
				client.sendEvent(event, args);
				n++;
			}
		}
		CloudServer.log("socket emit " + event + " to " + n + " " + (pdv ? "pdv" : "whats") + " client(s)");
	}
}
