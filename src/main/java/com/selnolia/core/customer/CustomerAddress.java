/*
 * JPA entity for a customer's stored address in the customer_address table. It extends Address
 * with the owning customer's id and a flag marking the main address. Two constructors copy the
 * address fields from either an Address or an AddressDTO. deliveryFee is @Transient, so it lives
 * only in memory and is not persisted.
 */
package com.selnolia.core.customer;

import com.selnolia.core.address.Address;
import com.selnolia.core.sync.dtos.AddressDTO;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "customer_address")
public class CustomerAddress extends Address implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Column(name="customerId")
	private  int customerId;
	
	@Column(name = "principal")
	private boolean principal;

	@Transient
	private int deliveryFee;
	
	public CustomerAddress() {
		
	}
	
	/**
	 * Copies only the address fields. customerId, principal and deliveryFee keep their defaults
	 * (0, false, 0) until they are set.
	 */
	public CustomerAddress(Address address) {
		setZip(address.getZip());
		setStreet(address.getStreet());
		setCity(address.getCity());
		setState(address.getState());
		setNumber(address.getNumber());
		setComplement(address.getComplement());
		setReference(address.getReference());
		setNeighborhood(address.getNeighborhood());
	}
	public CustomerAddress(AddressDTO address) {
		setZip(address.getZip());
		setStreet(address.getStreet());
		setCity(address.getCity());
		setState(address.getState());
		setNumber(address.getNumber());
		setComplement(address.getComplement());
		// The DTO exposes the reference text as getPointReference, which maps onto this entity's
		// reference field.
		setReference(address.getPointReference());
		setNeighborhood(address.getNeighborhood());
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public boolean isPrincipal() {
		return principal;
	}

	public void setPrincipal(boolean principal) {
		this.principal = principal;
	}

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

}
