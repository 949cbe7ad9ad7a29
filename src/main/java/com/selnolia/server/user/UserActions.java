/*
 * Exposes GET users/listUsers, returning the handler's cached user list as JSON.
 */
package com.selnolia.server.user;

import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("users")
public class UserActions extends StandardActionServer{

	@Autowired
	private UserActionHandler handler;
	
	@GET
	@Path("listUsers")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listPayments() {
		// Any Throwable from the handler is mapped through getError, so a failure leaves the
		// endpoint as an error Response.
		try {
			return getResponse(handler.listUsers());
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
}
