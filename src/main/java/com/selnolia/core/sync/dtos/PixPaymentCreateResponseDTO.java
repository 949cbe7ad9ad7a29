/*
 * Backend result of creating a Pix charge: the charge id, the QR code payload and its value.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Pix charge created by the backend: its id and the QR code text (payload).
 */
public class PixPaymentCreateResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String paymentId;
	private String payload;
	/**
	 * An int, so it reads 0 when the response leaves it out.
	 */
	private int value;

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
