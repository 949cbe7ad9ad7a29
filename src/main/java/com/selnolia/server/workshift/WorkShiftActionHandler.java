/*
 * Carries out the work-shift operations against persistence, and is shared by the REST endpoints
 * and the in-process client. Each public method opens a WorkShiftService from the factory inside
 * try-with-resources, so every call gets its own service and closes it before returning, even on
 * error. Read operations then fill in the opening and closing user objects from the
 * application-wide user cache, while writes return the service result untouched. @SneakyThrows
 * lets checked exceptions from the service or from close() propagate without being declared.
 */
package com.selnolia.server.workshift;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.user.UserCache;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.core.workshift.WorkShiftService;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class WorkShiftActionHandler {

    private Logger log = Logger.getLogger(getClass().getName());

    @SneakyThrows
    public WorkShift load() {
        try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
            // No shift may be open, so this can be null; populateUsers returns early in that case
            // and load returns null.
            WorkShift work = service.findOpenWorkShift();
            populateUsers(work);
            return work;
        }
    }

    @SneakyThrows
    public List<WorkShift> listPendingToSend() {
        try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
            List<WorkShift> list = service.listPendingToSend();
            // Assumes the service returns a non-null list; each shift is enriched in place, so the
            // caller receives the same list object.
            for (WorkShift ws : list){
                populateUsers(ws);
            }
            return list;
        }
    }

    @SneakyThrows
    public WorkShift save(WorkShift e) throws ServiceException {
        try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
            return service.save(e);
        }
    }

    @SneakyThrows
    public Boolean updateSyncDate(WorkShift w) throws ServiceException {
        try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
            return service.updateSyncDate(w);
        }
    }

    /**
     * Turns the stored opening and closing user ids into user objects through the cache; a shift
     * with no closing user simply gets whatever the cache returns for that id.
     */
    private void populateUsers(WorkShift work) {
        if (work == null) {
            return;
        }
        UserCache userCache = Pdv.getInstance().getUserCache();
        work.setUserOpened(userCache.getUserById(work.getOpeningUser()));
        work.setUserClosed(userCache.getUserById(work.getClosingUser()));
    }

    @SneakyThrows
    public void removeWorkshiftAndCashDeskBeforeDate(Date date) throws ServiceException {
        log.info("removeWorkshiftAndCashDeskBeforeDate: " + date);
        try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
             service.removeWorkshiftAndCashDeskBeforeDate(date);
        }
    }
}
