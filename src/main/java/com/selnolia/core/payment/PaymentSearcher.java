/*
 * Fetches payment groups through ActionClientFactory's payment actions on every call, with no
 * caching, and returns them either filtered for the point of sale or as a map by key.
 */
package com.selnolia.core.payment;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.ActionClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PaymentSearcher {
	
	
	public List<PaymentGroup> listPaymentsPDV() throws CommunicationException, OperationException{
		
		List<PaymentGroup> groups = ActionClientFactory.getPaymentActions().listPayments();
		
		groups.forEach(group->{
			
			// Replaces each group's method list in place with only the PDV-published methods.
			group.setPaymentMethods(group.getPaymentMethods().stream().filter(pay->pay.isPublishedPDV()).collect(Collectors.toList()));
		});
		
		// Groups left with no methods are dropped, so a group whose methods are all unpublished
		// never reaches the caller.
		groups = groups.stream().filter(group->group.getPaymentMethods().size() > 0 ).collect(Collectors.toList());
		
		return groups;
	}
	
	public Map<String,PaymentMethod> mapPayments() throws CommunicationException, OperationException{
		
		List<PaymentGroup> groups = ActionClientFactory.getPaymentActions().listPayments();
		
		Map<String,PaymentMethod> map = new HashMap<String,PaymentMethod>();
		
		groups.forEach(group->
		
			group.getPaymentMethods().forEach(pay->map.put(pay.getMethodKey(), pay))
		
		);
		
		return map;
		
	}

}
