/*
 * Key and display name of a payment method, a plain holder with a JSON toString.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Payment method of an OrderPaymentDTO.
 */
public class PaymentMethodDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String name;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Null key or name is left out of the JSON text.
		return new Gson().toJson(this);
	}
}
