/*
 * Exposes payment groups as GET payments/listPayments, serialising the handler's list through
 * getResponse.
 */
package com.selnolia.server.payment;

import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("payments")
public class PaymentActions extends StandardActionServer {

	@Autowired
	private PaymentActionHandler handler;

	@GET
	@Path("listPayments")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listPayments() {
		try {
			return getResponse(handler.listPayments());
		} catch (Throwable e) {
			// Catching Throwable turns every failure, errors included, into a getError response
			// instead of letting it escape the resource.
			return getError(e);
		}
	}
}
