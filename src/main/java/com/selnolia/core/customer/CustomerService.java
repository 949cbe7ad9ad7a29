/*
 * Persistence contract for local Customer records. On top of PersistenceService, it adds a save
 * that returns the stored customer, a name search with a limit, bulk deletion, a listener-driven
 * import of all customers and a CPF update by id.
 */
package com.selnolia.core.customer;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceService;
import com.selnolia.server.actions.ActionClientListener;

import java.util.List;

public interface CustomerService  extends PersistenceService<Customer, Integer> {

	public Customer save(Customer customer) throws ServiceException;
	
	@Override
	public Customer find(Integer id);
	
	public List<Customer> list(String name, Integer limit);
	
	/**
	 * CustomerController.importCustomers calls this right before importAllCustomers.
	 */
	public void deleteAll() throws Exception;
	
	public void importAllCustomers(ActionClientListener<Customer> listener)  throws Exception;
	
	public Boolean updateCpf(Integer customerId, String cpf) throws Exception;
	
	
}
