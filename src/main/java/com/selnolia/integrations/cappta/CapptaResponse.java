/*
 * Carries one TEF answer, made of a type, a main message and an optional customer receipt, from
 * Cappta to its listener.
 */
package com.selnolia.integrations.cappta;

import com.google.gson.Gson;

/**
 * Answer of the Cappta TEF: a message (for a reprint, the store receipt) and the customer
 * receipt.
 */
public class CapptaResponse {

	public enum Type {
		MESSAGE, AUTHENTICATION_SUCCESS, OPERATION_APPROVED, OPERATION_REJECTED, ERROR, TIMEOUT_CALL_CAPPTA
	}

	private Type type;
	private String message;
	private String messageClient;

	public CapptaResponse(String message, Type type) {
		this.message = message;
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageClient() {
		return messageClient;
	}

	public void setMessageClient(String messageClient) {
		this.messageClient = messageClient;
	}

	@Override
	public String toString() {
		// Gson skips null fields by default, so a response without a customer receipt prints
		// without messageClient.
		return new Gson().toJson(this);
	}
}
