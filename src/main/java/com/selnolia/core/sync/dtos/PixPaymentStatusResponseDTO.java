/*
 * Backend state of a Pix charge as one of five enum names, with an optional message.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * State of a Pix charge; message says why when it is not paid.
 */
public class PixPaymentStatusResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson maps the JSON string to the constant by name; a name not in TypePixStatus gives null
	 * here.
	 */
	private TypePixStatus status;
	private String message;

	public TypePixStatus getStatus() {
		return status;
	}

	public void setStatus(TypePixStatus status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Case-sensitive names; adding a state on the backend needs a new constant here.
	 */
	public enum TypePixStatus {
		PENDING, CONFIRMED, RECEIVED, TIMEOUT, CANCELED
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
