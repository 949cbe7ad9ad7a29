/*
 * Serves the product catalog as JSON on GET "products/listCatalog" by delegating to the injected
 * handler. Its result, or anything thrown while building it, is turned into a response by the
 * inherited helpers.
 */
package com.selnolia.server.product;

import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("products")
public class ProductActions extends StandardActionServer {
	
	@Autowired
	private ProductActionHandler handler;

	@GET
	@Path("listCatalog")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listCatalog() {
		try {
			return getResponse(handler.listCatalog());
		} catch (Throwable e) {
			return getError(e);
		}
	}
}
