package com.selnolia.core.cashdesk;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceService;

import java.util.Date;
import java.util.List;

public interface CashDeskService extends PersistenceService<CashDesk, Integer> {

    CashDesk save(CashDesk cashDesk) throws ServiceException;
    
    CashDesk findOpenCashDesk(String terminalId);
    
    List<CashDesk> listPendingToSend();
    
    Boolean updateSyncDate(CashDesk cashDesk) throws ServiceException;
    
    List<CashDesk> listCashDeskByWorkShift(final int workShiftId);

	List<CashDeskEntry> listUserEntries(int cashDeskId);

	/**
	 * Keyed by both terminal and work shift, so one terminal can yield different dates per shift.
	 */
	Date findLastClosedCashDate(String terminalId, int workShiftId);
}
