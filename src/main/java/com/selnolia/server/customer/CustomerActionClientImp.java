/*
 * HTTP client for the "customers" endpoints. Each method builds a path with buildPath and sends it
 * through the get or post inherited from StandardActionClient. The JSON reply is turned into
 * Customer objects with a Gson from GsonFactory. list and listRemote send the same query string to
 * different routes, and CustomerActions reads it back on the server.
 */
package com.selnolia.server.customer;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Arrays;
import java.util.List;

public class CustomerActionClientImp extends StandardActionClient implements CustomerActionClient {

    @Override
    public List<Customer> list(String name, Integer limit) throws CommunicationException, OperationException {
        // The query is assembled by hand, and only spaces are encoded: name "Ana Maria" with limit
        // 10 gives "?name=Ana%20Maria&limit=10". name must be non-null, since replace is called on
        // it.
        StringBuilder builder = new StringBuilder("?");
        builder.append("name=");
        builder.append(name.replace(" ", "%20"));
        builder.append("&limit=");
        // A null limit is appended as the text "null", which the server's Integer.valueOf rejects
        // with an error response.
        builder.append(limit);
        String path = buildPath("customers", "list", builder.toString());
        String json = get(path);
        try {
            Customer[] options = GsonFactory.createGson().fromJson(json, Customer[].class);
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // or remove elements.
            return Arrays.asList(options);
        } catch (Exception ex) {
            // Any Gson parse failure is wrapped, keeping the cause, so callers see only the
            // declared exception types.
            throw new OperationException("Falha ao buscar os clientes", ex);
        }
    }

    @Override
    public List<Customer> listRemote(String name, Integer limit) throws CommunicationException, OperationException {
        StringBuilder builder = new StringBuilder("?");
        builder.append("name=");
        builder.append(name.replace(" ", "%20"));
        builder.append("&limit=");
        builder.append(limit);
        String path = buildPath("customers", "listRemote", builder.toString());
        String json = get(path);
        try {
            Customer[] options = GsonFactory.createGson().fromJson(json, Customer[].class);
            return Arrays.asList(options);
        } catch (Exception ex) {
            throw new OperationException("Falha ao buscar os clientes", ex);
        }
    }

    @Override
    public Customer find(int id) throws CommunicationException, OperationException {
        StringBuilder builder = new StringBuilder("?");
        builder.append("customerId=");
        builder.append(id);
        String path = buildPath("customers", "find", builder.toString());
        String json = get(path);
        // Unlike the list methods, a parse failure here is not wrapped, so Gson's runtime
        // exception reaches the caller directly.
        return GsonFactory.createGson().fromJson(json, Customer.class);
    }

    @Override
    public Customer save(Customer customer) throws CommunicationException, OperationException {
        // post sends the customer to the "save" route and reads the reply back as a Customer.
        return post(buildPath("customers", "save"), customer, Customer.class);
    }

}
