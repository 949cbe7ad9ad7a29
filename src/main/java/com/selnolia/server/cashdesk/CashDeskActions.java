/*
 * JAX-RS resource under "cashDesk" that exposes the cash-desk handler over HTTP and returns JSON.
 * Each endpoint first turns request text into typed arguments: parseParam for POST bodies and
 * Integer.parseInt for query strings. It then calls the autowired CashDeskActionHandler and wraps
 * the result with getResponse from StandardActionServer. Any Throwable is caught and turned into a
 * response by getError, so no exception escapes an endpoint. This covers parse errors and
 * exceptions sneaked out of the handler.
 */
package com.selnolia.server.cashdesk;

import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("cashDesk")
public class CashDeskActions extends StandardActionServer {

    @Autowired
    private CashDeskActionHandler handler;

    @GET
    @Path("listPendingToSend")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listPendingToSend() {
        try {
            return getResponse(handler.listPendingToSend());
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @GET
    @Path("{terminalId}/loadOpen")
    @Produces(MediaType.APPLICATION_JSON)
    public Response loadOpen(@PathParam("terminalId") String terminalId) {
        try {
            return getResponse(handler.loadOpen(terminalId));
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @POST
    @Path("save")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response save(String param) {
        try {
            // The raw body is parsed into a CashDesk; malformed JSON fails here and is reported
            // through getError before the handler runs.
            CashDesk entity = parseParam(CashDesk.class, param);
            return getResponse(handler.save(entity));
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @POST
    @Path("updateSyncDate")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateSyncDate(String param) {
        try {
            CashDesk cashDesk = parseParam(CashDesk.class, param);
            return getResponse(handler.updateSyncDate(cashDesk));
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @GET
    @Path("listCashDeskByWorkShift")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listCashDeskByWorkShift(@QueryParam("workShiftId") String workShiftId) {
        try {
            // The query value must be a decimal integer: "12" becomes 12, while a missing
            // parameter (null) or "abc" makes parseInt throw NumberFormatException, answered by
            // getError.
            return getResponse(handler.listCashDeskByWorkShift(Integer.parseInt(workShiftId)));
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @GET
    @Path("listUserEntries")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listUserEntries(@QueryParam("cashDeskId") String cashDeskId) {
        try {
            // Same parsing rule as workShiftId: an absent or non-numeric cashDeskId becomes an
            // error response.
            return getResponse(handler.listUserEntries(Integer.parseInt(cashDeskId)));
        } catch (Throwable e) {
            return getError(e);
        }
    }

}
