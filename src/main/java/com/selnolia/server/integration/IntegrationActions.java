/*
 * Exposes a JSON REST API under /v1 for integrations to read the catalog, tables and accounts and
 * to add items or submit orders. Each endpoint parses its query or body input, delegates to the
 * injected IntegrationActionHandlerV1 and wraps the result with getResponse. The GET endpoints
 * report failures through getError, while the POST endpoints build their own 400 JSON body. Order
 * submission first checks a token and tags the order with the matching OrderSourceEnum.
 */
package com.selnolia.server.integration;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.DefaultException;
import com.selnolia.core.exception.IntegrationException;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.tables.Account;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.integrations.order.OrderIntegrationDTO;
import com.selnolia.server.actions.LocalServerMessage;
import com.selnolia.server.actions.StandardActionServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/v1")
public class IntegrationActions extends StandardActionServer {

	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Injected by Spring; every endpoint delegates to it, so an instance created outside the
	 * Spring context would fail on the first call.
	 */
	@Autowired
	private IntegrationActionHandlerV1 handler;

	@GET
	@Path("/catalog")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listCatalogPDV(){
		log.info("catalog()");
		try {
			return getResponse(this.handler.listCatalog());
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("/accounts")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listAccountsByTable(@QueryParam("tableId") String stTableId){
		log.info("listAccountsByTable()");
		long time = System.currentTimeMillis();
		try {
			Integer tableId = null;
			// A tableId that StringsUtil.isValid rejects reaches the handler as null; a value such
			// as "abc" makes new Integer throw NumberFormatException, which the catch turns into
			// an error response.
			if(StringsUtil.isValid(stTableId)) {
				tableId = new Integer(stTableId);
			}
			List<Account> listAccounts = this.handler.listAccounts(tableId);
			log.info(" retorno em  " + (System.currentTimeMillis() - time) + " ms");
			return getResponse(listAccounts);
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("/tables")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listTables() {
		log.info("tables()");
		try {
			return getResponse(this.handler.listTables());
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@POST
	@Path("/addItems")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addItems(String param) {
		log.info("addItems() " + param);
		try {
			OrderIntegrationDTO order = parseParam(
					OrderIntegrationDTO.class, param);
			return getResponse(this.handler.addItems(order));
		} catch (Throwable e) {
			// Any failure, including malformed JSON in parseParam, yields HTTP 400 whose body is a
			// LocalServerMessage holding only the exception message.
			e.printStackTrace();
			this.log.error(e);
			LocalServerMessage response = new LocalServerMessage();
			response.setMessage(e.getMessage());
			return Response.status(400)
					.entity(GsonFactory.createGson().toJson(response)).build();
		}
	}

	@GET
	@Path("/accountResume")
	@Produces(MediaType.APPLICATION_JSON)
	public Response accountResume(@QueryParam("tableId") String stTableId, @QueryParam("accountId") String stAccountId ){
		log.info("accountResume() tableId: " + stTableId + " accountId: "+ stAccountId);
		try {
			Integer tableId = null;
			Integer accountId = null;
			if(StringsUtil.isValid(stTableId)) {
				tableId = Integer.parseInt(stTableId);
			}
			if(StringsUtil.isValid(stAccountId)) {
				accountId = Integer.parseInt(stAccountId);
			}
			// The check reads the raw strings, so it fires only when both parameters are absent
			// from the query; parsing runs first, so a non-numeric id fails before this point.
			// With tableId=5 alone the handler gets (5, null).
			if(stAccountId == null && stTableId == null) {
				return getError(new DefaultException("Deve ser especificado accountId ou tableId"));
			}
			return getResponse(this.handler.getAccountResume(tableId,accountId));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@POST
	@Path("/order")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response newOrder(String param) {
		log.info("newOrder() " + param);
		try {
			OrderIntegrationDTO order = parseParam(
					OrderIntegrationDTO.class, param);
			OrderSourceEnum source = null;
			// Token failures are caught separately so they answer 401 with a fixed message instead
			// of the 400 path below.
			try {
				source = verifyToken(order.getToken());
			} catch (Exception e) {
				log.error(e);
				LocalServerMessage response = new LocalServerMessage();
				response.setMessage("Erro ao autenticar");
				return Response.status(401)
						.entity(GsonFactory.createGson().toJson(response)).build();
			}
			order.setSourceId(source);
			return getResponse(this.handler.newOrder(order));
		} catch (Throwable e) {
			e.printStackTrace();
			this.log.error(e);
			LocalServerMessage response = new LocalServerMessage();
			response.setMessage(e.getMessage());
			return Response.status(400)
					.entity(GsonFactory.createGson().toJson(response)).build();
		}
	}

	private OrderSourceEnum verifyToken(String token) throws IntegrationException {
		log.info("verifyToken()");
		// The map is rebuilt on each call with one entry whose key joins a fixed prefix to the
		// current store id, so a token matches only for this store and maps to GOTOTEM. A null or
		// differing token is not found, and newOrder answers the resulting exception with 401.
		Map<String, OrderSourceEnum> map = new HashMap<String, OrderSourceEnum>();
		map.put("0pWYkdEYVImIzEzOwp3d3l5c0JnSzwvWDUwOUNlcnRpZmljYXRlPjwvWDUwOURhdG_"+ Pdv.getInstance().getSettingsController().getStore().getId(), OrderSourceEnum.GOTOTEM);
		if(! map.containsKey(token)) {
			throw new com.selnolia.core.exception.IntegrationException("Token inválido.");
		}
		return map.get(token);
	}

}
