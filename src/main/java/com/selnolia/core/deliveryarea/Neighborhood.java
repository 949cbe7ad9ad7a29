/*
 * Serializable entry of a DeliveryArea. It names one neighbourhood by name, city and state, with
 * the fee for delivering there and the store that serves it.
 */
package com.selnolia.core.deliveryarea;

import java.io.Serializable;

/**
 * Neighbourhood served by the store, with its delivery fee.
 */
public class Neighborhood implements Serializable {

	private static final long serialVersionUID = 1L;

	private String neighborhood;
	private String city;
	private String state;
	/**
	 * Primitive int, so an unset fee reads as 0.
	 */
	private int deliveryFee;
	/**
	 * Integer, so it stays null when no store is given.
	 */
	private Integer storeId;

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

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}
}
