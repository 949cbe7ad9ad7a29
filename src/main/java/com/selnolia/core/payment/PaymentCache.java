/*
 * Holds payment groups and a lookup of methods by key. The constructor builds the key map from
 * every method first, then trims each group to methods published for PDV, so getMethodByKey and
 * getPaymentsStore still see unpublished methods while getGroups does not.
 */
package com.selnolia.core.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PaymentCache {
	

	private List<PaymentGroup> groups;
	private Map<String,PaymentMethod> mapPayments;

	public PaymentCache(List<PaymentGroup> groups) {
		super();
		buildMap(groups);
		
		for (PaymentGroup paymentGroup : groups) {
			paymentGroup.setPaymentMethods(paymentGroup.getPaymentMethods().stream().filter(p->p.isPublishedPDV()).collect(Collectors.toList()));
			
		}
		
		setGroups(groups);
		
		
	}
	
	private void buildMap(List<PaymentGroup> groups) {
		mapPayments=new HashMap<>();
		 for (PaymentGroup paymentGroup : groups) {
			for (PaymentMethod paymentMethod  : paymentGroup.getPaymentMethods()) {
				// When two methods share a key, the one met later in group order replaces the
				// earlier.
				mapPayments.put(paymentMethod.getMethodKey(), paymentMethod);
			}
		}

	}
	
	
	public List<PaymentGroup> getGroups() {
		return groups;
	}
	public void setGroups(List<PaymentGroup> groups) {
		this.groups = groups;
	}
	
	public PaymentMethod getMethodByKey(String paymentKey){
		return mapPayments.get(paymentKey);
	}

	public List<PaymentMethod> getPaymentsStore() {
		
		// A new list is built on each call, so sorting it by name leaves the cached map untouched.
		List<PaymentMethod> payments = new ArrayList<PaymentMethod>(mapPayments.values());
		
		payments.sort((a,b)->a.getName().compareTo(b.getName()));
		
		return payments;
		
	}

	
}
