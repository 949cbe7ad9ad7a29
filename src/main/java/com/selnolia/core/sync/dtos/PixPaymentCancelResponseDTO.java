/*
 * Backend result of a Pix cancel request: a success flag and a message.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Answer of the backend to a Pix cancel.
 */
public class PixPaymentCancelResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so a response without this field reads false, the same as a refused cancel.
	 */
	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
