/*
 * Builds string identifiers by joining a random UUID with the store id, the order source value and
 * the current epoch milliseconds, separated by hyphens.
 */
package com.selnolia.core.order;

import com.selnolia.core.customer.Customer;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class OrderUUID {
	
	
	public static String gerenateOrderUuid(int storeId, OrderSourceEnum source){
		
		StringBuilder sb=new StringBuilder();
		sb.append(UUID.randomUUID().toString());
		sb.append("-");
		sb.append(storeId);
		sb.append("-");
		sb.append(source.getValue());
		sb.append("-");
		sb.append(new Date().getTime());
		
		return sb.toString();
	}
	
	/**
	 * Reuses the full order identifier and appends a hyphen and a random number from 0 to 9999, so
	 * item ids share the order id's layout as a prefix.
	 */
	public static String generateItemUuid(int storeId,OrderSourceEnum source){
		
		StringBuilder sb=new StringBuilder();
		sb.append(gerenateOrderUuid(storeId,source));
		sb.append("-");
		sb.append(new Random().nextInt(10000));
		return sb.toString();
	}
	
	/**
	 * Joins a random UUID, the current epoch milliseconds and a random number from 0 to 9999, with
	 * no store or source part.
	 */
	public static String gerenateCustomerUuid(Customer c){
		
		StringBuilder sb=new StringBuilder();
		sb.append(UUID.randomUUID().toString());
		sb.append("-");
		sb.append(new Date().getTime());
		sb.append("-");
		sb.append(new Random().nextInt(10000));
		return sb.toString();
			
	}

	
	
	

}
