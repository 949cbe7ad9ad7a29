/*
 * Maps the waiters HTTP endpoints onto WaitersActionHandler. Each method parses query parameters
 * or the JSON body, calls one handler method and wraps the result with getResponse. Most failures
 * go through getError, but login answers 401 with a JSON message and accountPrint answers 400 with
 * printed false and the error text. Optional numeric ids arrive as strings and stay null when
 * StringsUtil.isValid rejects them.
 */
package com.selnolia.server.waiters;

import com.google.gson.Gson;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.exception.DefaultException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderWaiterDTO;
import com.selnolia.core.order.OrderWaiterResponseDTO;
import com.selnolia.core.tables.Account;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.StringsUtil;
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
import javax.ws.rs.core.Response.Status;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Path("waiters")
public class WaitersActions extends StandardActionServer {

	private Logger log = Logger.getLogger(getClass().getName());

	@Autowired
	private WaitersActionHandler handler;

	@GET
	@Path("catalog")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listCatalogPDV() {
		log.info("catalog()");
		try {
			return getResponse(handler.listCatalog());
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("accounts")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listAccountsByTable(@QueryParam("tableId") String stTableId) {
		log.info("listAccountsByTable()");
		// Records the start time for the elapsed milliseconds logged after the handler returns.
		long time = System.currentTimeMillis();

		try {
			Integer tableId = null;
			if (StringsUtil.isValid(stTableId)) {
				// A non-numeric tableId throws NumberFormatException here, and the catch turns it
				// into a getError response.
				tableId = new Integer(stTableId);
			}
			List<Account> listAccounts = handler.listAccounts(tableId);
			log.info(" retorno em  "+ (System.currentTimeMillis() - time) + " ms");
			return getResponse(listAccounts);
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("tables")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listTables() {
		log.info("tables()");
		try {
			return getResponse(handler.listTables());
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@POST
	@Path("addItems")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addItems(String param) {
		log.info("addItems() " + param);
		try {
			// The raw body is parsed into OrderWaiterDTO by parseParam before the handler rebuilds
			// it into an order.
			OrderWaiterDTO order = parseParam(OrderWaiterDTO.class, param);
			Order orderNew = handler.addItems(order);
			// A null saved order produces a failure DTO rather than an HTTP error; exceptions
			// still go through getError.
			if (orderNew != null)
				return getResponse(new OrderWaiterResponseDTO(true,"Pedido criado com sucesso."));
			return getResponse(new OrderWaiterResponseDTO(false,"Problema ao criar o pedido"));
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("login")
	@Produces(MediaType.APPLICATION_JSON)
	public Response login(@QueryParam("login") String login, @QueryParam("password") String password) {
		// Only the login is logged, never the password.
		log.info("login() login: " + login);
		try {
			return getResponse(handler.login(login, password));
		} catch (AuthenticateException e) {
			log.error("Login e senha inválidos..... ");
			Map<String, String> map = new HashMap<>();
			map.put("message", e.getMessage());
			// The body is a JSON object with a single message key, built with a plain Gson.
			return Response.status(Response.Status.UNAUTHORIZED).entity(new Gson().toJson(map)).build();
		}
	}

	@GET
	@Path("accountResume")
	@Produces(MediaType.APPLICATION_JSON)
	public Response accountResume(@QueryParam("tableId") String stTableId, @QueryParam("accountId") String stAccountId) {
		log.info("accountResume() tableId: " + stTableId + " accountId: " + stAccountId);
		try {
			Integer tableId = null;
			Integer accountId = null;

			if (StringsUtil.isValid(stTableId)) {
				// A non-numeric id makes parseInt throw, which ends in getError.
				tableId = Integer.parseInt(stTableId);
			}

			if (StringsUtil.isValid(stAccountId)) {
				accountId = Integer.parseInt(stAccountId);
			}

			// The check looks at the raw strings, so a parameter that is sent but fails
			// StringsUtil.isValid passes this check and reaches the handler as null.
			if (stAccountId==null && stTableId==null) return getError(new DefaultException("Deve ser especificado accountId ou tableId"));

			return getResponse(handler.getAccountResume(tableId, accountId));

		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("accountPrint")
	@Produces(MediaType.APPLICATION_JSON)
	public Response accountPrint(@QueryParam("tableId") String stTableId, @QueryParam("accountId") String stAccountId) {
		log.info("accountPrint() tableId: " + stTableId + " accountId: " + stAccountId);
		try {

			Integer tableId = null;
			Integer accountId = null;

			if (StringsUtil.isValid(stTableId)) {
				tableId = Integer.parseInt(stTableId);
			}

			if (StringsUtil.isValid(stAccountId)) {
				accountId = Integer.parseInt(stAccountId);
			}

			if (stAccountId==null && stTableId==null) return getError(new DefaultException("Deve ser especificado accountId ou tableId"));

			boolean result = handler.accountPrint(tableId, accountId);

			Map<String, Object> response = new HashMap<>();
			response.put("printed", result);

			// The map is serialized to a JSON string here, and that string is what gets passed to
			// getResponse.
			return getResponse(GsonFactory.createGson().toJson(response));

		} catch (Throwable e) {
			Map<String, Object> response = new HashMap<>();
			response.put("printed", false);
			response.put("error", e.getMessage());

			// Any failure, including a bad id, returns 400 with printed false and the exception
			// message instead of going through getError.
			return Response.status(Status.BAD_REQUEST).entity(GsonFactory.createGson().toJson(response)).build();
		}
	}

	@GET
	@Path("customers")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getCustomers(@QueryParam("cpf") String cpf, @QueryParam("phone") String phone) {
		log.info("getCustomers() cpf: " + cpf + " phone: " + phone);

		try {

			// At least one of cpf or phone must pass StringsUtil.isValid.
			if (!StringsUtil.isValid(cpf) && !StringsUtil.isValid(phone))
				return getError(new DefaultException("Deve ser especificado um cpf ou um telefone para buscar o cliente."));

			// Length is checked on the raw string, so a 10-character cpf is rejected while 11 or
			// more characters pass, punctuation included.
			if (StringsUtil.isValid(cpf) && cpf.length()<11)
				return getError(new DefaultException("O CPF deve conter 11 dígitos."));

			// A phone of 7 characters is rejected; 8 or more characters pass.
			if (StringsUtil.isValid(phone) && phone.length()<8)
				return getError(new DefaultException("O telefone deve conter pelo menos 8 dígitos."));

			return getResponse(handler.getCostumers(cpf, phone));

		} catch (Throwable e) {
			return getError(e);
		}
	}

}
