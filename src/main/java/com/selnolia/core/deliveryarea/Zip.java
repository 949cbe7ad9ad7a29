/*
 * Serializable entry of a DeliveryArea that holds one zip code, its delivery fee and the store
 * serving it.
 */
package com.selnolia.core.deliveryarea;

import java.io.Serializable;

/**
 * Zip code served by the store, with its delivery fee.
 */
public class Zip implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as an int, so a code that starts with zero loses that digit; for example, 01001000
	 * becomes 1001000.
	 */
	private int zip;
	private int deliveryFee;
	private Integer storeId;

	public int getZip() {
		return zip;
	}

	public void setZip(int zip) {
		this.zip = zip;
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
