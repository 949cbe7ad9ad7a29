/*
 * Builds the JAX-RS responses that StandardActionClient reads on the other side: 200 with a body,
 * 204 for null, and 400 with a JSON error message. Results go out as JSON text, as raw content or
 * as Java-serialized bytes. Request parameters are parsed back from JSON by parseParam.
 */
package com.selnolia.server.actions;

import com.google.gson.Gson;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.exception.DefaultException;
import com.selnolia.core.utils.GsonFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import javax.ws.rs.core.Response;

public class StandardActionServer {

	public static final int RESULT = 200;
	public static final int NULL = 204;
	public static final int ERROR = 400;

	public Response getNull() {
		return Response.status(NULL).build();
	}

	public Response getResponse(Object result) {

		if (result == null) {
			return getNull();
		}

		Object object;

		// String, byte[] and InputStream results are passed through as the entity. Anything else
		// is converted to JSON with Gson.
		if (!(result instanceof String || result instanceof byte[] || result instanceof InputStream)) {

			Gson gson = GsonFactory.getInstance();

			object = gson.toJson(result);

		} else {

			object = result;

		}

		return Response.status(RESULT).entity(object).build();

	}

	public Response getResponseStream(Object object) {

		if (object == null) {
			return getNull();
		}

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		try {

			ObjectOutputStream oos = new ObjectOutputStream(byteOut);

			oos.writeObject(object);

			oos.flush();

			oos.close();

		} catch (IOException e) {

			// A result that cannot be serialized is logged and answered with 204, so the client's
			// get2 receives null.
			e.printStackTrace();

			return getNull();
		}

		return Response.status(RESULT).entity(byteOut.toByteArray()).build();

	}

	public Response getError(Throwable e) {

		if (!(e instanceof AuthenticateException)) {
			e.printStackTrace();
		}

		LocalServerMessage localServerMessage = new LocalServerMessage();

		// Only a DefaultException sends its stack-trace text and class name. Any other throwable
		// sends just a prefixed title and no message.
		if (e instanceof DefaultException) {

			DefaultException defaultException = (DefaultException) e;

			localServerMessage.setTitle(defaultException.getMessage());
			localServerMessage.setMessage(defaultException.getStackTraceString());
			localServerMessage.setExceptionName(e.getClass().getName());

		} else {

			localServerMessage.setTitle("Erro inesperado... " + e.getMessage());

		}

		Gson gson = GsonFactory.createGson();

		return Response.status(ERROR).entity(gson.toJson(localServerMessage)).build();

	}

	@SuppressWarnings("unchecked")
	public <T> T parseParam(Class<T> clazz, String param) {

		// String parameters are returned unparsed, and any other type is read as JSON.
		if (clazz == String.class) {
			return (T) param;
		}

		Gson gson = GsonFactory.createGson();

		return gson.fromJson(param, clazz);

	}

}
