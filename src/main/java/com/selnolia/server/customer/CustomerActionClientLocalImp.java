/*
 * In-process variant of CustomerActionClient that skips HTTP and calls a newly constructed
 * CustomerActionHandler in every method. Because the handler is created with new, no Spring
 * injection applies to it. Any Throwable from the handler is rethrown as an OperationException
 * carrying only the original message, without the cause or its stack trace.
 */
package com.selnolia.server.customer;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.actions.StandardActionClient;

import java.util.List;

public class CustomerActionClientLocalImp extends StandardActionClient implements CustomerActionClient {

    @Override
    public List<Customer> list(String name, Integer limit) throws CommunicationException, OperationException {
        try {
            // limit.intValue() throws on a null limit; that NullPointerException is caught below
            // and becomes an OperationException with a null message.
            return new CustomerActionHandler().list(name, limit.intValue());
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

    @Override
    public List<Customer> listRemote(String name, Integer limit) throws CommunicationException,
            OperationException {
        try {
            // The remote search's own communication errors are already swallowed by the handler,
            // so this catch mostly sees other failures.
            return new CustomerActionHandler().listRemote(name, limit.intValue());
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

    @Override
    public Customer find(int customerId) throws CommunicationException, OperationException {
        try {
            // The int id is boxed to Integer for the handler's find.
            return new CustomerActionHandler().find(customerId);
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

    @Override
    public Customer save(Customer customer) throws CommunicationException, OperationException {
        try {
            return new CustomerActionHandler().save(customer);
        } catch (Throwable e) {
            throw new OperationException(e.getMessage());
        }
    }

}
