/*
 * Declares the work-shift operations (load the open shift, save, list shifts pending sync, mark
 * one synced, purge old shifts) so callers can run them either over HTTP or in-process without
 * changing code.
 */
package com.selnolia.server.workshift;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.workshift.WorkShift;

import java.util.Date;
import java.util.List;

public interface WorkShiftActionClient {

    WorkShift load() throws CommunicationException, OperationException;

    WorkShift save(WorkShift entity) throws CommunicationException, OperationException;

    List<WorkShift> listPendingToSend() throws CommunicationException, OperationException;

    Boolean updateSyncDate(WorkShift w) throws CommunicationException, OperationException;

    void removeWorkshiftAndCashDeskBeforeDate(Date date) throws CommunicationException, OperationException;
}
