/*
 * Publishes the application token over GET at "system/uuid" and "system/token". Both endpoints
 * read getToken from the properties controller, and any failure becomes an error response.
 */
package com.selnolia.server.system;

import com.selnolia.application.Pdv;
import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("system")
public class SystemActions extends StandardActionServer {

	@GET
	@Path("uuid")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUuid() {
		try {
			String uuid = Pdv.getInstance().getPropertiesController().getToken();
			return getResponse(uuid);
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("token")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getToken() {
		try {
			return getResponse(Pdv.getInstance().getPropertiesController().getToken());
		} catch (Throwable e) {
			return getError(e);
		}
	}

}
