/*
 * Exposes the handler's deliverymen list as JSON at GET deliveryman/list, the same path the remote
 * client builds.
 */
package com.selnolia.server.deliveryman;

import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("deliveryman")
public class DeliveryManActions extends StandardActionServer {
	/**
	 * Injected by Spring, so this resource works only when it is created through the Spring
	 * context.
	 */
	@Autowired
	private DeliveryManActionHandler handler;
	
	@GET
	@Path("list")
	@Produces(MediaType.APPLICATION_JSON)
	public Response list() {
		try {
			return getResponse(handler.list());
		} catch (Throwable e) {
			// Failures are turned into an error response by getError instead of propagating out of
			// the endpoint.
			return getError(e);
		}
	}
}
