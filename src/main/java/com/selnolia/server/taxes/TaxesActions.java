/*
 * Exposes GET taxes/list as JSON and delegates the work to the injected TaxesActionHandler.
 */
package com.selnolia.server.taxes;

import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("taxes")
public class TaxesActions extends StandardActionServer{

	@Autowired
	private TaxesActionHandler handler;

	@GET
	@Path("list")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listPayments() {
		// Catching Throwable means any failure, errors included, is turned into the getError
		// response instead of leaving the endpoint.
		try {
			return getResponse(handler.list());
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
}
