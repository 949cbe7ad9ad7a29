/*
 * Contract for searching, finding and saving customers, implemented both over HTTP by
 * CustomerActionClientImp and in-process by CustomerActionClientLocalImp. list searches local
 * persistence, while listRemote asks the backend web client through the handler.
 */
package com.selnolia.server.customer;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;

import java.util.List;

public interface CustomerActionClient {

    List<Customer> listRemote(String name, Integer limit) throws CommunicationException, OperationException;

    List<Customer> list(String name, Integer limit) throws CommunicationException, OperationException;

    Customer find(int customerId) throws CommunicationException, OperationException;

    Customer save(Customer customer) throws CommunicationException, OperationException;
}
