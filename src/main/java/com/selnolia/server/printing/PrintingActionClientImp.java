/*
 * Sends printing requests to the server over HTTP. Each method posts its argument to a printing
 * action, mostly one of the same name, and reads back a Boolean; list issues a GET and decodes a
 * JSON array. Paths come from buildPath, with segments matching the @Path values in
 * PrintingActions.
 */
package com.selnolia.server.printing;

import com.google.gson.Gson;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPrinting;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingsSave;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrintingActionClientImp extends StandardActionClient implements PrintingActionClient {

	@Override
	public Boolean save(PrintingsSave source) throws CommunicationException, OperationException {
		return post(buildPath("printing", "save"), source, Boolean.class);
	}

	@Override
	public List<Printing> list(String terminalId) throws CommunicationException, OperationException {
		// The query is appended as is, without URL encoding: terminalId T1 gives ?terminalId=T1,
		// and a null id gives ?terminalId=null.
		StringBuilder builder = new StringBuilder("?");
		builder.append("terminalId=").append(terminalId);
		final String path = buildPath("printing", "list", builder.toString());
		final String json = get(path);
		final Gson gson = GsonFactory.createGson();
		// Unlike in the payment client, parse errors here are not caught and propagate as Gson's
		// unchecked exceptions.
		Printing[] prints = gson.fromJson(json, Printing[].class);
		// A null array, as for an empty body, yields a new empty ArrayList; otherwise the
		// fixed-size view from Arrays.asList is returned.
		return prints == null ? new ArrayList<Printing>() : Arrays.asList(prints);
	}

	@Override
	public Boolean printOnServerOrder(Order order, LayoutOrderPrintEnum printLayout) throws CommunicationException, OperationException {
		// Order and layout are wrapped into one OrderPrinting body, the type that
		// PrintingActions.printOnServerOrder parses.
		OrderPrinting orderPrinting = new OrderPrinting();
		orderPrinting.setOrder(order);
		orderPrinting.setPrintLayout(printLayout);
		return post(buildPath("printing", "printOnServerOrder"), orderPrinting, Boolean.class);
	}

	@Override
	public Boolean printOnServerOrderAccountPreview(OrderPrintingAccount orderAccountPrinting) throws CommunicationException, OperationException {
		return post(buildPath("printing", "printOnServerOrderAccountPreview"), orderAccountPrinting, Boolean.class);
	}

	@Override
	public Boolean printOnServer(String textoToPrint) throws CommunicationException, OperationException {
		// The text is the body itself; the server hands the received body to the handler without
		// parsing it.
		return post(buildPath("printing", "printOnServer"), textoToPrint, Boolean.class);
	}

	@Override
	public Boolean printOnServerNFCe(Object printObj) throws CommunicationException, OperationException {
		return post(buildPath("printing", "printOnServerNFCe"), printObj, Boolean.class);
	}

	/**
	 * Not part of PrintingActionClient. The signed XML string goes to printNFCe40, where the
	 * server wraps it in an NFCeResponse as authorized XML.
	 */
	public Boolean printOnServerNFCe40(String xmlSign) throws CommunicationException, OperationException {
		return post(buildPath("printing", "printNFCe40"), xmlSign, Boolean.class);
	}

	@Override
	public Boolean printOnServerWithdrawal(CashDeskEntry entry) throws CommunicationException, OperationException {
		return post(buildPath("printing", "printOnServerWithdrawal"), entry, Boolean.class);
	}

	@Override
	public Boolean printOnServerVoucher(VoucherDTO entry) throws CommunicationException, OperationException {
		return post(buildPath("printing", "printOnServerVoucher"), entry, Boolean.class);
	}

	@Override
	public Boolean printOnServerExpense(Expense order) throws CommunicationException, OperationException {
		return post(buildPath("printing", "printOnServerExpense"), order, Boolean.class);
	}

}
