/*
 * Lists users by building the users/listUsers path, fetching it with the inherited GET helper and
 * decoding the JSON array into User objects.
 */
package com.selnolia.server.user;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Arrays;
import java.util.List;

public class UserActionClientImp extends StandardActionClient implements UserActionClient {
	
	@Override
	public List<User> listUsers() throws CommunicationException, OperationException {
		String path = super.buildPath("users", "listUsers");
		// This call is kept outside the try, so a CommunicationException propagates as it is.
		String json = super.get(path);
		try {
			User[] options =  GsonFactory.createGson().fromJson(json, User[].class);
			// The returned list has a fixed size and is backed by the decoded array.
			return Arrays.asList(options);
		} catch (Exception ex) {
			throw new OperationException("Falha ao carregar o os usuarios", ex);
		} 
	}

	


}
