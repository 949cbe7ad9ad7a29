/*
 * Holds the answer to a delivery area check. It carries a covered flag, a message, fee and
 * commission as ints, an optional store id and the checked address.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Server answer to the delivery area check of an address.
 */
public class DeliveryCoverageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * coverage is a primitive boolean, so a new object reads as not covered until it is set.
	 */
	private boolean coverage;
	private String message;
	private int deliveryFee;
	private int deliveryCommission;
	/**
	 * storeId is an Integer and stays null when no store is given, while deliveryFee and
	 * deliveryCommission read 0 in that case.
	 */
	private Integer storeId;
	/**
	 * address is null until set, and the getter hands back the same AddressDTO object.
	 */
	private AddressDTO address;

	public boolean isCoverage() {
		return coverage;
	}

	public void setCoverage(boolean coverage) {
		this.coverage = coverage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public int getDeliveryCommission() {
		return deliveryCommission;
	}

	public void setDeliveryCommission(int deliveryCommission) {
		this.deliveryCommission = deliveryCommission;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public AddressDTO getAddress() {
		return address;
	}

	public void setAddress(AddressDTO address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
