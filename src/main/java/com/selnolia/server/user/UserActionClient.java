/*
 * Contract for fetching the store's user list, keeping transport failures apart from operation
 * failures.
 */
package com.selnolia.server.user;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.user.User;

import java.util.List;

public interface UserActionClient {

	public List<User> listUsers() throws CommunicationException, OperationException;


}
