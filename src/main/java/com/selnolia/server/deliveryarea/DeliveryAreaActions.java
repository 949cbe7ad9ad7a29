/*
 * Exposes the delivery-area handler as JSON GET endpoints under "deliveryareas", reading each
 * query parameter as a string and converting it here. Each method passes the handler result to the
 * inherited getResponse. Any Throwable goes to the inherited getError instead, including the
 * NumberFormatException from a missing or non-numeric zip or cityId.
 */
package com.selnolia.server.deliveryarea;

import com.selnolia.core.cepbr.CepBrEndereco;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.server.actions.StandardActionServer;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path(value = "deliveryareas")
public class DeliveryAreaActions extends StandardActionServer {

	@Autowired
	private DeliveryAreaActionHandler handler;

	@GET
	@Path(value = "findAddress")
	@Produces(MediaType.APPLICATION_JSON)
	public Response findAddress(@QueryParam("zip") String cep) {
		try {
			return getResponse(handler.findAddress(Integer.parseInt(cep)));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET
	@Path(value = "validateCoverage")
	@Produces(MediaType.APPLICATION_JSON)
	public Response validateCoverage(@QueryParam("zip") String cep) {
		try {
			return getResponse(handler.validateCoverage(Integer.parseInt(cep)));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET
	@Path(value = "listCities")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listCities(@QueryParam("state") String uf) {
		try {
			return getResponse(handler.listCities(uf));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET
	@Path(value = "listStreets")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listStreets(@QueryParam("cityId") String cityId,
			@QueryParam("text") String text) {
		try {
			// Without valid text no lookup runs and an empty JSON array is returned, and cityId is
			// not even parsed. The %20 sequences are turned back into spaces to mirror the
			// client's encoding.
			if (StringsUtil.isValid(text)) {
				List<CepBrEndereco> enderecos = handler.listStreets(Integer.parseInt(cityId), text.replace("%20", " "));
				return getResponse(enderecos);
			}
			return  getResponse(new ArrayList<>());
		} catch (Throwable e) {
			return getError(e);
		}
	}

}
