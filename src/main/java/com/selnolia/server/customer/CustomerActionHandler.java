/*
 * Spring component with customer operations backed by two sources. Local persistence is reached
 * through a CustomerService opened and closed per call. listRemote instead uses the web client
 * held by the Pdv singleton. Names rejected by StringsUtil.isValid short-circuit to an empty list
 * without touching either source.
 */
package com.selnolia.server.customer;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerService;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.order.OrderParserUtil;
import com.selnolia.core.sync.dtos.CustomerDTO;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class CustomerActionHandler {

    private Logger log = Logger.getLogger(this.getClass().getName());

    @SneakyThrows
    public List<Customer> list(String name, Integer limit) throws ServiceException {
        // An invalid name returns a new empty list and opens no service.
        if (!StringsUtil.isValid(name)) {
            return new ArrayList<>();
        }
        try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
            return service.list(name, limit);
        }
    }

    public List<Customer> listRemote(String name, Integer limit) throws ServiceException {
        log.info("listRemote " + name);
        
        List<Customer> customers = new ArrayList<>();
        if (!StringsUtil.isValid(name)) {
            return new ArrayList<>();
        }

        try {
            List<CustomerDTO> listCustomerByTextSearch = Pdv.getInstance().getWebClient().listCustomerByTextSearch(name, limit);
            for (CustomerDTO customerDTO : listCustomerByTextSearch) {
                // Logs each DTO through its toString at info level.
                log.info("customer remote: " + customerDTO );
                customers.add(OrderParserUtil.parseCustomer(customerDTO, null));
            }
            return customers;
        } catch (CommunicationException e) {
            log.error(e);
        }
        
        return customers;
    }

    @SneakyThrows
    public Customer find(Integer customerId) {
        try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
            return service.find(customerId);
        }
    }

    @SneakyThrows
    public Customer save(Customer customer) throws ServiceException {
        try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
            return service.save(customer);
        }
    }

}
