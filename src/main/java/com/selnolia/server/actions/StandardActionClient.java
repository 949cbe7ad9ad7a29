/*
 * Sends HTTP requests to the local OPdv server and turns the replies into strings, Gson-parsed
 * objects or Java-deserialized objects. Each public call builds its URL with buildPath on top of
 * getOriginUrl, opens a connection with openConnection, may write a JSON body with sendObject, and
 * then hands the connection to readResp, which maps the status code to a result or an exception.
 * Every connection is disconnected in a finally block once the reply has been read.
 */
package com.selnolia.server.actions;

import com.google.gson.Gson;
import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.DefaultException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.systemproperties.PropertiesController;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.io.InOutUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StandardActionClient {

	public String buildPath(String... fragments) {

		StringBuilder builder = new StringBuilder(getOriginUrl());

		for (String fragment : fragments) {

			builder.append(fragment);

			builder.append("/");

		}

		if (builder.toString().endsWith("/")) {

			builder.deleteCharAt(builder.length() - 1);

		}

		return builder.toString();

	}

	public String getOriginUrl() {

		PropertiesController properties = Pdv.getInstance().getPropertiesController();

		// A SERVER instance calls itself on its own port, and any other instance uses the
		// configured server IP and server port. Both forms end in /OPdv/, which buildPath needs so
		// that the first fragment is separated from the base.
		return InstanceType.SERVER == properties.getInstanceType() ? "http://localhost:" + properties.getPort() + "/OPdv/" : "http://" + properties.getServerIp() + ":" + properties.getServerPort() + "/OPdv/";

	}

	public <T> T get(String path, Class<T> clazz) throws CommunicationException, OperationException {

		String jsonResponse = get(path);

		return (jsonResponse == null ? null : GsonFactory.createGson().fromJson(jsonResponse, clazz));

	}

	public String get(String path) throws CommunicationException, OperationException {

		HttpURLConnection conn = openConnection(path, "GET");

		try {

			Object response = readResp(conn, false);

			return response != null ? response.toString() : null;

		} finally {

			conn.disconnect();

		}

	}

	/**
	 * Like get, but expects a 200 body written with Java serialization, as
	 * StandardActionServer.getResponseStream produces. It returns the deserialized object, or null
	 * on 204.
	 */
	public Object get2(String path) throws CommunicationException, OperationException {

		HttpURLConnection conn = openConnection(path, "GET");

		try {

			return readResp(conn, true);

		} finally {

			conn.disconnect();

		}

	}

	public String post(String path) throws CommunicationException, OperationException {

		return post(path, null);

	}

	public <T> T post(String path, Object object, Class<T> clazz) throws CommunicationException, OperationException {

		String jsonResponse = post(path, object);

		return (jsonResponse == null ? null : GsonFactory.getInstance().fromJson(jsonResponse, clazz));

	}

	public String post(String path, Object object) throws CommunicationException, OperationException {

		HttpURLConnection conn = openConnection(path, "POST");

		try {

			if (object != null) {

				sendObject(conn, object);

			}

			Object response = readResp(conn, false);

			return response != null ? response.toString() : null;

		} catch (CommunicationException | OperationException e) {

			throw e;

		} catch (Exception e) {

			e.printStackTrace();

			throw new CommunicationException("Falha na comunicação com o servidor local", e);

		} finally {

			conn.disconnect();

		}

	}

	private void sendObject(HttpURLConnection connection, Object object) throws IOException {

		String json = null;

		// A String is written unchanged rather than JSON-encoded. Other objects are serialized
		// with Gson, and the text is sent as UTF-8.
		if (object instanceof String) {

			json = (String) object;

		} else {

			Gson gson = GsonFactory.getInstance();

			json = gson.toJson(object);

		}

		try (OutputStream out = connection.getOutputStream()) {

			out.write(json.getBytes("UTF-8"));

			out.flush();

		}

	}

	private Object readResp(HttpURLConnection conn, boolean responseStream) throws CommunicationException, OperationException {

		try {

			int responseCode = conn.getResponseCode();

			// A 200 reply returns the body and a 204 reply returns null. A 400 reply becomes an
			// OperationException built from the error body, and any other code becomes a
			// CommunicationException naming that code.
			switch (responseCode) {

			case HttpURLConnection.HTTP_OK:

				return readResult(conn, responseStream);

			case HttpURLConnection.HTTP_NO_CONTENT:

				return null;

			case HttpURLConnection.HTTP_BAD_REQUEST:

				throw instantiateException(conn);

			default:

				throw new CommunicationException("Resposta inesperada recebida do servidor local: " + responseCode);

			}

		} catch (CommunicationException | OperationException e) {

			e.printStackTrace();

			throw e;

		} catch (Exception e) {

			throw new CommunicationException("Falha na comunicação com o servidor local", e);

		}

	}

	private Object readResult(HttpURLConnection conn, boolean responseStream) throws IOException, ClassNotFoundException {

		if (!responseStream) {

			try (InputStream input = conn.getInputStream()) {

				return InOutUtil.readString(input);

			}

		} else {

			try (InputStream input = conn.getInputStream()) {

				// Each class named in the stream is checked with isAllowedClass before it is
				// loaded. A rejected name throws InvalidClassException, which readResp wraps as a
				// CommunicationException.
				ObjectInputStream ois = new ObjectInputStream(input) {

					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {

						if (!isAllowedClass(desc.getName())) {

							throw new InvalidClassException(desc.getName(), "Classe não permitida na resposta do servidor local");

						}

						return super.resolveClass(desc);

					}

				};

				return ois.readObject();

			}
		}
	}

	private static boolean isAllowedClass(String name) {

		String type = name;

		if (type.startsWith("[")) {

			type = type.replaceAll("^\\[+", "");

			if (!type.startsWith("L")) {

				return true;

			}

			type = type.substring(1, type.length() - 1);

		}

		return type.startsWith("java.") || type.startsWith("com.selnolia.");

	}

	/**
	 * The error body is the JSON LocalServerMessage written by StandardActionServer.getError. Its
	 * title becomes the OperationException message, and its message is wrapped in a
	 * DefaultException as the cause.
	 */
	private OperationException instantiateException(HttpURLConnection conn) throws IOException {

		try (InputStream input = conn.getErrorStream()) {

			String s = InOutUtil.readString(input);

			LocalServerMessage localMessage = GsonFactory.createGson().fromJson(s, LocalServerMessage.class);

			return new OperationException(localMessage.getTitle(), new DefaultException(localMessage.getMessage()));

		}

	}

	private HttpURLConnection openConnection(String path, String method) throws CommunicationException {

		try {

			// Callers append query values as they are: a space (dates, search text) would split the
			// request line.
			URL url = new URL(path.replace(" ", "%20"));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("content-type", "application/json");

			// Only POST and PUT turn on output, which the getOutputStream call in sendObject
			// needs. GET connections never write a body.
			switch (method) {

			case "POST":
			case "PUT":

				conn.setDoOutput(true);

			}

			return conn;

		} catch (Exception ex) {

			throw new CommunicationException("Falha ao abrir uma conexão com o servidor local", ex);

		}

	}

}
