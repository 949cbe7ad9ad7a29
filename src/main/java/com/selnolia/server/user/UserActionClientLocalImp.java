/*
 * Reads users in-process through a new UserActionHandler, with no HTTP call, so the result comes
 * from the local Pdv user cache.
 */
package com.selnolia.server.user;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.user.User;
import com.selnolia.server.actions.StandardActionClient;

import java.util.List;

public class UserActionClientLocalImp extends StandardActionClient implements UserActionClient {

	@Override
	public List<User> listUsers() throws CommunicationException, OperationException {
		try {
			UserActionHandler handler = new UserActionHandler();
			return handler.listUsers();
		} catch (Throwable e) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new OperationException(e.getMessage());
		}
	}



}
