/*
 * Exposes the NFC-e operations as JSON endpoints under the nfce path. Each POST parses its raw
 * JSON body into a DTO with parseParam, passes it to the handler returned by NFCeFactory, and
 * wraps the result with getResponse. Every endpoint catches Throwable and turns it into getError,
 * so handler exceptions, such as already-issued or certificate errors, reach the client as error
 * responses instead of escaping to the container.
 */
package com.selnolia.server.nfce4;

import com.selnolia.core.order.Order;
import com.selnolia.core.tables.AccountOrderNfce;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.nfce4.factory.NFCeFactory;
import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path(value="nfce")
public class NFCeActions
extends StandardActionServer {

    @POST
    @Path(value="createInvoice")
    @Consumes(value={"application/json"})
    @Produces(value={"application/json"})
    public Response createInvoice(String param) {
        try {
            Order order = this.parseParam(Order.class, param);
            return this.getResponse(NFCeFactory.getHandler().createInvoice(order));
        }
        catch (Throwable e) {
            return this.getError(e);
        }
    }

    @POST
    @Path(value="createInvoiceGroup")
    @Consumes(value={"application/json"})
    @Produces(value={"application/json"})
    public Response createInvoiceGroup(String param) {
        try {
            AccountOrderNfce orderGroup = this.parseParam(AccountOrderNfce.class, param);
            return this.getResponse(NFCeFactory.getHandler().createInvoiceGroup(orderGroup));
        }
        catch (Throwable e) {
            return this.getError(e);
        }
    }

    @POST
    @Path(value="cancelInvoice")
    @Consumes(value={"application/json"})
    @Produces(value={"application/json"})
    public Response cancelInvoice(String param) {
        try {
            Order order = this.parseParam(Order.class, param);
            // cancelInvoice returns null on a network failure, and that null is handed to
            // getResponse as is.
            return this.getResponse(NFCeFactory.getHandler().cancelInvoice(order));
        }
        catch (Throwable e) {
            return this.getError(e);
        }
    }

    @POST
    @Path(value="findInvoice")
    @Consumes(value={"application/json"})
    @Produces(value={"application/json"})
    public Response findInvoice(String param) {
        System.out.println("NFCeActions.findInvoice() order: " + param);
        try {
            Order order = this.parseParam(Order.class, param);
            return this.getResponse(NFCeFactory.getHandler().findInvoice(order));
        }
        catch (Throwable e) {
            return this.getError(e);
        }
    }
    
    @POST
    @Path(value="satUpdateInvoiceOrder")
    @Consumes(value={"application/json"})
    @Produces(value={"application/json"})
    public Response satUpdateInvoiceOrder(String param) {
        System.out.println("NFCeActions.satUpdateInvoiceOrder() order: " + param);
        try {
            Order order = this.parseParam(Order.class, param);
            // This route calls SatActionHandlerImp directly instead of going through NFCeFactory,
            // and answers with getNull on success.
            new SatActionHandlerImp().updateInvoiceOrder(order);
            return this.getNull();
        }
        catch (Throwable e) {
            return this.getError(e);
        }
    }

    /**
     * Voids a range of NFC-e numbers (NFCeActionClientImp.inutNfce).
     */
    @POST
    @Path(value="inutNfce")
    @Consumes(value={"application/json"})
    @Produces(value={"application/json"})
    public Response inutNfce(String param) {
        // The body carries the number range, series and justification; a network failure comes
        // back as a non-null response holding only an extra message.
        try {
            InutNFCe inut = this.parseParam(InutNFCe.class, param);
            return this.getResponse(NFCeFactory.getHandler().inutNfce(inut));
        }
        catch (Throwable e) {
            return this.getError(e);
        }
    }

    @GET
    @Path(value="isInvoiceCreated")
    @Produces(value={"application/json"})
    public Response isInvoiceCreated(@QueryParam(value="orderId") String stOrderId) {
        System.out.println("isInvoiceCreated() orderId " + stOrderId);
        try {
        	Integer orderId = null;
            // A missing orderId answers false without calling the handler; a non-numeric value
            // makes Integer.valueOf throw NumberFormatException, which becomes an error response.
            if (stOrderId != null) {
            	orderId = Integer.valueOf(stOrderId);
            	return this.getResponse(NFCeFactory.getHandler().isInvoiceCreated(orderId));
            }
            return this.getResponse(new Boolean(false));
        }
        catch (Throwable e) {
            return this.getError(e);
        }
    }
}
