/*
 * Spring component that wraps cash desk persistence calls. Each public method opens a new
 * CashDeskService from the persistence factory, delegates a single query or update to it, and lets
 * try-with-resources close the service before returning. Loads of the open cash desk and of a work
 * shift's cash desks also attach user objects taken from the application-wide user cache.
 * @SneakyThrows lets checked exceptions from opening or closing the service propagate without
 * being declared.
 */
package com.selnolia.server.cashdesk;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.cashdesk.CashDeskService;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.user.UserCache;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.springframework.stereotype.Component;

@Component
public class CashDeskActionHandler {

    @SneakyThrows
    public List<CashDesk> listPendingToSend() {
        // The service is closed when the try block exits, whether the call returns or throws.
        try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
            return service.listPendingToSend();
        }
    }

    @SneakyThrows
    public CashDesk loadOpen(String terminalId) {
        try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
            CashDesk cash = service.findOpenCashDesk(terminalId);
            // If the service returns null, populateUsers skips it and null is returned to the
            // caller.
            populateUsers(cash);
            return cash;
        }
    }

    @SneakyThrows
    public CashDesk save(CashDesk entity) throws ServiceException {
        try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
            return service.save(entity);
        }
    }

    @SneakyThrows
    public Boolean updateSyncDate(CashDesk cashDesk) throws ServiceException {
        try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
            return service.updateSyncDate(cashDesk);
        }
    }

    @SneakyThrows
    public List<CashDesk> listCashDeskByWorkShift(int workShiftId) throws CommunicationException, OperationException {
        try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
            List<CashDesk> list = service.listCashDeskByWorkShift(workShiftId);
            // Users are attached while the service is still open, before the list is returned.
            for (CashDesk cashDesk : list) {
                populateUsers(cashDesk);
            }
            return list;
        }
    }

    @SneakyThrows
    public List<CashDeskEntry> listUserEntries(int cashDeskId) throws CommunicationException, OperationException {
        try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
            return service.listUserEntries(cashDeskId);
        }
    }

    /**
     * Resolves the desk's user by its id in the shared cache and gives that same user to every
     * entry, so entries carry the desk owner. Entries must be non-null whenever the desk is
     * non-null.
     */
    private void populateUsers(CashDesk cash) {
        if (cash == null) {
            return;
        }
        UserCache userCache = Pdv.getInstance().getUserCache();
        cash.setUser(userCache.getUserById(cash.getUserId()));
        for (CashDeskEntry entry : cash.getEntries()) {
            entry.setUser(cash.getUser());
        }
    }

	@SneakyThrows
	public Date loadLastClosedCashDate(String id, int workShiftId) {
		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			return service.findLastClosedCashDate(id, workShiftId);
		}
	}
}
