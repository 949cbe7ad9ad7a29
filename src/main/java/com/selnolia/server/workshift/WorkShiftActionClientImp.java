/*
 * Runs the work-shift operations remotely by sending HTTP requests to the endpoints that
 * WorkShiftActions exposes under "workshift". Each method builds a path from BASE_PATH plus an
 * operation segment and lets the inherited get/post helpers send it and map the JSON reply. The
 * only exception is old-data removal, which this client refuses outright.
 */
package com.selnolia.server.workshift;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.server.actions.StandardActionClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WorkShiftActionClientImp extends StandardActionClient implements WorkShiftActionClient {

    private static final String BASE_PATH = "workshift";
    private static final String LOAD = "load";
    private static final String SAVE = "save";

    @Override
    public WorkShift load() throws CommunicationException, OperationException {
        return get(buildPath(BASE_PATH, LOAD), WorkShift.class);
    }

    @Override
    public WorkShift save(WorkShift entity) throws CommunicationException, OperationException {
        return post(buildPath(BASE_PATH, SAVE), entity, WorkShift.class);
    }

    @Override
    public List<WorkShift> listPendingToSend() throws CommunicationException, OperationException {
        String path = buildPath(BASE_PATH, "listPendingToSend");
        // The reply is read as raw JSON and parsed into an array, since a class literal cannot
        // name a generic List type.
        String json = get(path);
        WorkShift[] orders = GsonFactory.createGson().fromJson(json, WorkShift[].class);
        // A null parse result, such as a "null" body, becomes an empty list so callers can iterate
        // without checking; otherwise the list is fixed-size and rejects add or remove.
        return orders == null ? new ArrayList<WorkShift>() : Arrays.asList(orders);
    }

    @Override
    public Boolean updateSyncDate(WorkShift w) throws CommunicationException, OperationException {
        return post(buildPath(BASE_PATH, "updateSyncDate"), w, Boolean.class);
    }

    @Override
    public void removeWorkshiftAndCashDeskBeforeDate(Date date) throws CommunicationException, OperationException {
        // WorkShiftActions has no endpoint for this operation, so it always fails here; only the
        // local client actually performs the removal.
        throw new CommunicationException("Só pode ser usado no PDV server");
    }
}
