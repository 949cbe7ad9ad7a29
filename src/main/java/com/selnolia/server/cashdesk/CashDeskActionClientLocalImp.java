/*
 * Cash desk client that runs in the same process: each method creates a fresh
 * CashDeskActionHandler and calls the method of the same name directly, with no HTTP involved. Any
 * Throwable, Errors included, is rethrown as an OperationException carrying only its message, the
 * same exception type the HTTP client raises for server-side failures.
 */
package com.selnolia.server.cashdesk;

import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class CashDeskActionClientLocalImp extends StandardActionClient implements  CashDeskActionClient {
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public List<CashDesk> listPendingToSend() throws CommunicationException, OperationException {
		try {
			// A new handler per call means no handler instance is shared between calls.
			return new CashDeskActionHandler().listPendingToSend();
		} catch (Throwable e) {
			// The original exception is not passed on as a cause, so its stack trace does not
			// travel with the new one.
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public CashDesk loadOpen(String terminalId) throws CommunicationException, OperationException {
		log.info("CashDeskActionClientLocalImp.loadOpen() terminalId: " + terminalId);
		try {
			return new CashDeskActionHandler().loadOpen(terminalId);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public CashDesk save(CashDesk entity) throws CommunicationException, OperationException {
		try {
			return new CashDeskActionHandler().save(entity);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<CashDesk> listCashDeskByWorkShift(int workShiftId) throws CommunicationException, OperationException {
		try {

			return new CashDeskActionHandler().listCashDeskByWorkShift(workShiftId);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}
	
	@Override
	public List<CashDeskEntry> listUserEntries(int cashDeskId) throws CommunicationException, OperationException {
		try {

			return new CashDeskActionHandler().listUserEntries(cashDeskId);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	
	@Override
	public Boolean updateSyncDate(CashDesk cashDesk)  throws CommunicationException, OperationException {
		
		try {

			return new CashDeskActionHandler().updateSyncDate(cashDesk);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	
	}

	@Override
	public Date loadLastClosedCashDate(String terminalId, int workshiftId) throws CommunicationException, OperationException {
		log.info("loadLastClosedCash() terminalId: " + terminalId + " workshiftId " + workshiftId);
		
		try{
			// Unlike the HTTP client, which returns null here, this one asks the handler for the
			// actual date.
			return  new CashDeskActionHandler().loadLastClosedCashDate(terminalId, workshiftId);
		}catch(Throwable e){
			throw new OperationException(e.getMessage());
		}
		
	}

}
