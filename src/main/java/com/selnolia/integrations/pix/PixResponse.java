package com.selnolia.integrations.pix;

import com.google.gson.Gson;

/**
 * One step of a Pix payment as PixController reports it to the screen: a message, the QR payload
 * once created, or the final state.
 */
public class PixResponse {

	public enum TypePixResponse {
		MESSAGE, QR_CREATED, OPERATION_APPROVED, OPERATION_REJECTED, OPERATION_TIMEOUT, OPERATION_CANCEL_BY_USER,
		ERROR, ERROR_INTERNET_FAIL
	}

	private TypePixResponse type;
	private String message;
	/** EMV "copia e cola" text shown as the QR code. */
	private String payload;

	public PixResponse(String message) {
		this(message, TypePixResponse.MESSAGE);
	}

	public PixResponse(String message, TypePixResponse type) {
		this.message = message;
		this.type = type;
	}

	public TypePixResponse getType() {
		return type;
	}

	public void setType(TypePixResponse type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
