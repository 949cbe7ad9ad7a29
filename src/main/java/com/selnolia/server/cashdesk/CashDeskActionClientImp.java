/*
 * Client side of the cash-desk operations. Each method builds a cashDesk URL with buildPath and
 * calls the inherited get or post, parsing JSON replies into CashDesk or CashDeskEntry objects.
 * The list methods read a JSON array and return an empty list when the server answers 204, because
 * get then returns null and Gson parses a null string as null.
 */
package com.selnolia.server.cashdesk;

import com.google.gson.Gson;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class CashDeskActionClientImp extends StandardActionClient implements  CashDeskActionClient {
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public List<CashDesk> listPendingToSend() throws CommunicationException, OperationException {
		String url = buildPath("cashDesk", "listPendingToSend");

		String jsonResponse = get(url);

		Gson gson = GsonFactory.createGson();

		CashDesk[]sendOrders = gson.fromJson(jsonResponse, CashDesk[].class);

		// Arrays.asList gives a fixed-size list backed by the parsed array, while the empty case
		// is a growable ArrayList.
		return sendOrders == null ? new ArrayList<>() :  Arrays.asList(sendOrders);
	}

	@Override
	public CashDesk loadOpen(String terminalId) throws CommunicationException, OperationException {
		// The terminal id becomes a path segment, as in cashDesk/T1/loadOpen. A 204 reply makes
		// this return null.
		String url = buildPath("cashDesk",terminalId, "loadOpen");
		return get(url, CashDesk.class);
	}

	@Override
	public CashDesk save(CashDesk entity) throws CommunicationException, OperationException {
		String url = buildPath("cashDesk", "save");
		return post(url, entity, CashDesk.class);
	}

	@Override
	public List<CashDesk> listCashDeskByWorkShift(int workShiftId) throws CommunicationException, OperationException {
		// The query is passed as the last fragment, so for workShiftId 7 the URL ends in
		// cashDesk/listCashDeskByWorkShift/?workShiftId=7, with a slash before the question mark.
		StringBuilder builder = new StringBuilder();
		builder.append("?");
		builder.append("workShiftId=");
		builder.append(workShiftId);
		
		String url = buildPath("cashDesk", "listCashDeskByWorkShift", builder.toString());

		String jsonResponse = get(url);

		Gson gson = GsonFactory.createGson();

		CashDesk[]sendOrders = gson.fromJson(jsonResponse, CashDesk[].class);

		return sendOrders == null ? new ArrayList<>() :  Arrays.asList(sendOrders);
	}
	
	@Override
	public List<CashDeskEntry> listUserEntries(int cashDeskId) throws CommunicationException, OperationException {
		StringBuilder builder = new StringBuilder();
		builder.append("?");
		builder.append("cashDeskId=");
		builder.append(cashDeskId);
		
		String url = buildPath("cashDesk", "listUserEntries", builder.toString());

		String jsonResponse = get(url);

		Gson gson = GsonFactory.createGson();

		CashDeskEntry[]entries = gson.fromJson(jsonResponse, CashDeskEntry[].class);

		return entries == null ? new ArrayList<>() :  Arrays.asList(entries);
	}

	@Override
	public Boolean updateSyncDate(CashDesk cashDesk)  throws CommunicationException, OperationException {
		// The Boolean comes from parsing the reply body, so a 204 reply gives null rather than
		// false.
		return post(buildPath("cashDesk", "updateSyncDate"), cashDesk, Boolean.class);
	}

	@Override
	public Date loadLastClosedCashDate(String terminalId, int workshiftId) throws CommunicationException, OperationException{
		log.info("loadLastClosedCash() terminalId: " + terminalId + "NAO IMPLEMENTADO, somente no server que deve ser chamado");
		return null;
	}

}
