/*
 * Serializable answer to a delivery request: a status flag, a message and the logistic external
 * id.
 */
package com.selnolia.core.deliveryservices;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Answer of the delivery service to a delivery request.
 */
public class DeliveryResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive boolean, so it reads false until it is set.
	 */
	private boolean status;
	private String message;
	private String logisticExternalId;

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

	public String getLogisticExternalId() {
		return logisticExternalId;
	}

	public void setLogisticExternalId(String logisticExternalId) {
		this.logisticExternalId = logisticExternalId;
	}

	@Override
	public String toString() {
		// Gson writes all three fields, so the text shows the status, the message and the external
		// id together.
		return new Gson().toJson(this);
	}
}
