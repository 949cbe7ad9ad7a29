/*
 * Holds the same address fields as AddressDTO but names the postal code cep. There is no
 * conversion between the two types here, so moving an address from one to the other means copying
 * each field.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Delivery address of an OrderDTO.
 */
public class OrderAddressDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * cep is an int, so it reads 0 when unset and drops leading zeros. For example, 01310100 is
	 * kept as 1310100.
	 */
	private int cep;
	private String street;
	private String number;
	private String complement;
	private String neighborhood;
	private String city;
	private String state;
	/**
	 * pointReference, like every String field here, stays null until set. While null it is left
	 * out of the JSON that toString builds.
	 */
	private String pointReference;

	public int getCep() {
		return cep;
	}

	public void setCep(int cep) {
		this.cep = cep;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPointReference() {
		return pointReference;
	}

	public void setPointReference(String pointReference) {
		this.pointReference = pointReference;
	}

	@Override
	public String toString() {
		// Output keys follow the field names, so renaming a field changes the JSON that other code
		// reads.
		return new Gson().toJson(this);
	}
}
