/*
 * Exposes the work-shift handler as JSON web endpoints under "workshift", the paths that
 * WorkShiftActionClientImp calls. Spring injects the handler, and each method converts its result
 * with getResponse. Any Throwable is caught and turned into an error response by getError, so
 * failures never leave the method as exceptions. POST endpoints take the body as a raw string and
 * deserialize it with parseParam before delegating. Removal of old shifts is deliberately not
 * exposed here.
 */
package com.selnolia.server.workshift;

import com.selnolia.core.workshift.WorkShift;
import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("workshift")
public class WorkShiftActions extends StandardActionServer {

    @Autowired
    private WorkShiftActionHandler handler;

    @GET
    @Path("load")
    @Produces("application/json")
    public Response load() {
        try {
            return getResponse(handler.load());
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @POST
    @Path("save")
    @Consumes("application/json")
    @Produces("application/json")
    public Response save(String value) {
        try {
            // A malformed body fails here, inside the try, so it also becomes an error response
            // rather than an unhandled exception.
            WorkShift param = parseParam(WorkShift.class, value);
            return getResponse(handler.save(param));
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @GET
    @Path("listPendingToSend")
    @Produces("application/json")
    public Response listPendingToSend() {
        try {
            return getResponse(handler.listPendingToSend());
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @POST
    @Path("updateSyncDate")
    @Consumes("application/json")
    @Produces("application/json")
    public Response updateSyncDate(String param) {
        try {
            WorkShift w = parseParam(WorkShift.class, param);
            return getResponse(handler.updateSyncDate(w));
        } catch (Throwable e) {
            return getError(e);
        }
    }
}
