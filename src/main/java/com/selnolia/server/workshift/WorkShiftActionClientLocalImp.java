/*
 * Runs the work-shift operations in the same process by calling WorkShiftActionHandler directly,
 * with no HTTP round trip. Each call creates its own handler rather than using the Spring-managed
 * one, and that handler opens and closes its own service. Any failure, including checked
 * exceptions that the handler's @SneakyThrows lets escape undeclared, is caught as Throwable and
 * rethrown as an OperationException carrying only the message text, so callers see one exception
 * type for both clients.
 */
package com.selnolia.server.workshift;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Date;
import java.util.List;

public class WorkShiftActionClientLocalImp extends StandardActionClient implements WorkShiftActionClient {

    @Override
    public WorkShift load() throws CommunicationException, OperationException {
        try {
            return new WorkShiftActionHandler().load();
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

    @Override
    public WorkShift save(WorkShift entity) throws CommunicationException, OperationException {
        try {
            return new WorkShiftActionHandler().save(entity);
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

    @Override
    public List<WorkShift> listPendingToSend() throws CommunicationException, OperationException {
        try {
            return new WorkShiftActionHandler().listPendingToSend();
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

    @Override
    public Boolean updateSyncDate(WorkShift w) throws CommunicationException, OperationException {
        try {
            return new WorkShiftActionHandler().updateSyncDate(w);
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

    @Override
    public void removeWorkshiftAndCashDeskBeforeDate(Date date) throws CommunicationException, OperationException {
        try {
             // Unlike the remote client, this path really deletes shifts and cash-desk data dated
             // before the given date.
             new WorkShiftActionHandler().removeWorkshiftAndCashDeskBeforeDate(date);
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }
}
