/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request to the stand-in and its answer.
 * seg holds the path segments after the family prefix (double slashes collapsed).
 */
public class Call {

	final HttpExchange exchange;
	final String method;
	final String[] seg;
	final Map<String, String> query = new HashMap<>();
	final String body;
	int status;

	Call(HttpExchange exchange, String[] seg) throws IOException {
		this.exchange = exchange;
		this.method = exchange.getRequestMethod().toUpperCase();
		this.seg = seg;
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
				} else if (!pair.isEmpty()) {
					query.put(decode(pair), "");
				}
			}
		}
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			body = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	boolean is(String m, int segments) {
		return method.equals(m) && seg.length == segments;
	}

	String seg(int i) {
		return i < seg.length ? seg[i] : null;
	}

	String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	String query(String name) {
		return query.get(name);
	}

	int queryInt(String name, int def) {
		try {
			return Integer.parseInt(query.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The request body as JSON; an empty or unparsable body gives an empty object. */
	JsonElement json() {
		try {
			JsonElement e = new JsonParser().parse(body);
			return e == null || e.isJsonNull() ? new JsonObject() : e;
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	JsonObject jsonObject() {
		JsonElement e = json();
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	void ok(JsonElement json) throws IOException {
		send(200, json);
	}

	void ok(boolean value) throws IOException {
		send(200, new JsonPrimitive(value));
	}

	void send(int code, JsonElement json) throws IOException {
		bytes(code, "application/json; charset=utf-8", CloudState.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	/** An error answer with a body, so the program's client records the status. */
	void error(int code, String message) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("message", message);
		send(code, o);
	}

	void noContent() throws IOException {
		status = 204;
		exchange.sendResponseHeaders(204, -1);
		exchange.close();
	}

	void bytes(int code, String contentType, byte[] data) throws IOException {
		status = code;
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(data);
		}
	}
}
