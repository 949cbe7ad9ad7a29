/*
 * Holds a success flag and a message for the waiter's device. There are no setters, so both values
 * are fixed by the constructor.
 */
package com.selnolia.core.order;

import java.io.Serializable;

/**
 * Answer to the waiter's device after addItems.
 */
public class OrderWaiterResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean status;
	private String message;

	public OrderWaiterResponseDTO(boolean status, String message) {
		this.status = status;
		this.message = message;
	}

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
