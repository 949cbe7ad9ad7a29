/*
 * JAX-RS resource under "customers" that answers the requests CustomerActionClientImp sends. Each
 * endpoint parses query or body text, calls the autowired CustomerActionHandler and wraps the
 * result with getResponse. Any Throwable goes to getError instead.
 */
package com.selnolia.server.customer;

import com.selnolia.core.customer.Customer;
import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("customers")
public class CustomerActions extends StandardActionServer {

    @Autowired
    private CustomerActionHandler handler;

    @GET
    @Path("list")
    @Produces(MediaType.APPLICATION_JSON)
    public Response list(@QueryParam("name") String name, @QueryParam("limit") String limit) {
        try {
            // JAX-RS decodes query parameters by default, so %20 usually arrives already as a
            // space and the replace changes nothing. A missing name or non-numeric limit throws
            // and becomes an error response.
            return getResponse(handler.list(name.replace("%20", " "), Integer.valueOf(limit)));
        } catch (Throwable e) {
            return getError(e);
        }
    }

    /**
     * Same query as list; the search runs on the backend (CustomerActionClientImp.listRemote).
     */
    @GET
    @Path("listRemote")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listRemote(@QueryParam("name") String name, @QueryParam("limit") String limit) {
        try {
            return getResponse(handler.listRemote(name.replace("%20", " "), Integer.valueOf(limit)));
        } catch (Throwable e) {
            return getError(e);
        }
    }

    @GET
    @Path("find")
    @Produces(MediaType.APPLICATION_JSON)
    public Response findGroups(@QueryParam("customerId") String customerId) {
        try {
            return getResponse(handler.find(Integer.parseInt(customerId)));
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
            // The JSON body becomes a Customer, and the handler's save result is what the client
            // receives back.
            Customer customer = parseParam(Customer.class, param);
            return getResponse(handler.save(customer));
        } catch (Throwable e) {
            return getError(e);
        }
    }

}
