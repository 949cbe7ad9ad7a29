package com.selnolia.core.exception;

/**
 * A UserException built from a message alone, adding no fields.
 */
public class OrderCancelTimeoutException extends UserException{

	public OrderCancelTimeoutException(String message) {
		super(message);
	}

}
