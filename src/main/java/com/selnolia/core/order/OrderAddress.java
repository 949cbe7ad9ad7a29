/*
 * Keeps an order's own copy of an address in the order_address table, tied to its order by the
 * orderId column.
 */
package com.selnolia.core.order;

import com.selnolia.core.address.Address;
import com.selnolia.core.customer.CustomerAddress;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "order_address")
public class OrderAddress extends Address implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Column(name = "orderId")
	private int orderId;

	
	/**
	 * No-argument constructor that JPA needs to create the entity.
	 */
	public OrderAddress() {}
	
	/**
	 * Copies eight address fields from the customer's address; orderId stays 0 until setOrderId is
	 * called.
	 */
	public OrderAddress(CustomerAddress address) {
		setZip(address.getZip());
		setStreet(address.getStreet());
		setCity(address.getCity());
		setState(address.getState());
		setNumber(address.getNumber());
		setComplement(address.getComplement());
		setReference(address.getReference());
		setNeighborhood(address.getNeighborhood());
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

}
