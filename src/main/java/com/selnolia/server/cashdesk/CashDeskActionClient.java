/*
 * Contract for the cash desk operations, met both by an HTTP client against the local server and
 * by an in-process implementation, with every method declaring CommunicationException and
 * OperationException.
 */
package com.selnolia.server.cashdesk;

import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;

import java.util.Date;
import java.util.List;

public interface CashDeskActionClient {
	
	List<CashDesk> listPendingToSend() throws CommunicationException, OperationException;
	
	CashDesk loadOpen(String terminalId) throws CommunicationException, OperationException;
	
	CashDesk save(CashDesk cashDesk) throws CommunicationException, OperationException;
	
	List<CashDesk> listCashDeskByWorkShift(int workShiftId) throws CommunicationException, OperationException;
	
	List<CashDeskEntry> listUserEntries(int cashDeskId) throws CommunicationException, OperationException;

	Boolean updateSyncDate(CashDesk cashDesk)  throws CommunicationException, OperationException;
	
	/**
	 * The HTTP implementation returns null without making a request; only the in-process one looks
	 * the date up.
	 */
	Date loadLastClosedCashDate(String terminalId, int workshiftId) throws CommunicationException, OperationException;
	
}
