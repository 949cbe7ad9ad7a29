/*
 * Requests the server's uuid and token as strings from the "system" REST endpoints through the
 * inherited HTTP get. LocalServerSearcher.isValid uses both to confirm the configured server.
 */
package com.selnolia.server.system;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.actions.StandardActionClient;

public class SystemActionClient extends StandardActionClient {

	public String uuid() throws CommunicationException, OperationException {
		String path = buildPath("system", "uuid");
		return get(path);
	}

	public String token() throws CommunicationException, OperationException {
		String path = buildPath("system", "token");
		return get(path);
	}

}
