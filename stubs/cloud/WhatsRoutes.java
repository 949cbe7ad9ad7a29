/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * WhatsApp service: auth/tokenwhats and
 * auth/tokentomticket, and the messaging host (/api-whats in local mode) that lists chats, keeps the
 * messages the store sends and closes chats. Customer messages come from CloudServer.pushWhatsMessage.
 */
class WhatsRoutes implements CloudServer.Route {

	private final CloudState st;

	WhatsRoutes(CloudServer server) {
		this.st = server.state;
	}

	@Override
	public void handle(Call c) throws Exception {
		synchronized (st) {
			if ("auth".equals(c.seg(0))) {
				if (c.is("GET", 2) && ("tokenwhats".equals(c.seg(1)) || "tokentomticket".equals(c.seg(1)))) {
					JsonObject t = new JsonObject();
					t.addProperty("token", "tokenwhats".equals(c.seg(1)) ? st.whatsToken : UUID.randomUUID().toString());
					c.ok(t);
				}
				return;
			}
			if (!st.whatsToken.equals(c.header("x-access-token"))) {
				c.error(401, "Token de acesso inválido");
			} else if (c.is("GET", 1) && "messages".equals(c.seg(0))) {
				List<JsonObject> open = new ArrayList<>();
				for (JsonObject chat : st.whatsChats.values()) {
					if (!chat.get("finished").getAsBoolean()) {
						open.add(0, chat);
					}
				}
				JsonArray a = new JsonArray();
				open.forEach(a::add);
				c.ok(a);
			} else if (c.is("GET", 2) && "messages".equals(c.seg(0))) {
				JsonObject chat = st.whatsChats.get(c.seg(1));
				c.ok(chat != null ? chat : chat(st, c.seg(1), ""));
			} else if (c.is("POST", 1) && "messages".equals(c.seg(0))) {
				JsonObject dto = c.jsonObject();
				String to = CloudState.str(dto, "to");
				String text = CloudState.str(dto, "message");
				if (to == null || to.isEmpty() || text == null || text.isEmpty()) {
					c.error(400, "Mensagem sem destinatário ou texto");
					return;
				}
				addMessage(st, to, CloudState.str(dto, "name"), text, true, CloudState.str(dto, "socketId"));
				c.ok(new JsonObject());
			} else if (c.is("POST", 3) && "messages".equals(c.seg(0)) && "finish".equals(c.seg(2))) {
				JsonObject chat = st.whatsChats.get(c.seg(1));
				if (chat == null) {
					c.error(404, "Conversa não encontrada");
				} else {
					chat.addProperty("finished", true);
					chat.addProperty("newChat", false);
					c.ok(new JsonObject());
				}
			}
		}
	}

	private static JsonObject chat(CloudState st, String phone, String name) {
		JsonObject chat = new JsonObject();
		chat.addProperty("name", name == null ? "" : name);
		chat.addProperty("phone", phone);
		chat.addProperty("storeId", st.storeId());
		chat.addProperty("newChat", true);
		chat.addProperty("finished", false);
		chat.add("messages", new JsonArray());
		return chat;
	}

	/**
	 * Adds a message to the chat of that phone (made or reopened as needed); the latest chat goes
	 * last in the map, so the listing shows it first.
	 */
	static void addMessage(CloudState st, String phone, String name, String text, boolean fromStore, String socketId) {
		JsonObject chat = st.whatsChats.remove(phone);
		if (chat == null) {
			chat = chat(st, phone, name);
		} else if (!fromStore && chat.get("finished").getAsBoolean()) {
			chat.addProperty("newChat", true);
		}
		chat.addProperty("finished", false);
		if (name != null && !name.isEmpty()) {
			chat.addProperty("name", name);
		}
		JsonObject m = new JsonObject();
		m.addProperty("text", text);
		m.addProperty("createdAt", CloudState.utc(new Date()));
		m.addProperty("fromStore", fromStore);
		m.addProperty("status", fromStore ? 1 : 0);
		if (socketId != null) {
			m.addProperty("socketId", socketId);
		}
		chat.getAsJsonArray("messages").add(m);
		st.whatsChats.put(phone, chat);
	}
}
