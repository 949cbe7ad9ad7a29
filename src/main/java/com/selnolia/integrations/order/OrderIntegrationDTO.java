/*
 * Carries one integration order as a plain Serializable bean. It holds the partner token, the
 * source, an observation, an optional table or account, the customer, and the item and payment
 * lists. The accessors store and return each field unchanged, with no validation or copying of the
 * lists. toString gives a Gson JSON form of the whole object for logs or transport.
 */
package com.selnolia.integrations.order;

import com.google.gson.Gson;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderSourceEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Order sent through the local integration API: the partner token (which gives the source),
 * items, payments, table or account and the customer (name and CPF/CNPJ for the fiscal note).
 */
public class OrderIntegrationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	/**
	 * The source is kept next to the token; nothing here derives one from the other, so whoever
	 * fills the object must set both.
	 */
	private OrderSourceEnum sourceId;
	private String observation;
	/**
	 * Integer instead of int, so null can mean the order has no table; accountId uses the same
	 * rule.
	 */
	private Integer tableId;
	private Integer accountId;
	private Customer customer;
	/**
	 * Both lists are held by reference; changing the list a getter returns changes this order.
	 */
	private List<OrderItem> items;
	private List<OrderPayment> payments;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public OrderSourceEnum getSourceId() {
		return sourceId;
	}

	public void setSourceId(OrderSourceEnum sourceId) {
		this.sourceId = sourceId;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public Integer getTableId() {
		return tableId;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}

	public List<OrderPayment> getPayments() {
		return payments;
	}

	public void setPayments(List<OrderPayment> payments) {
		this.payments = payments;
	}

	@Override
	public String toString() {
		// A new Gson per call writes every non-null field, including nested customer, items and
		// payments, as JSON.
		return new Gson().toJson(this);
	}
}
