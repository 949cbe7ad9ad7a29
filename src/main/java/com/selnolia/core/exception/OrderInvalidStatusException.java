package com.selnolia.core.exception;

/**
 * A UserException carrying a message only, with default ERROR severity.
 */
public class OrderInvalidStatusException extends UserException{

	public OrderInvalidStatusException(String message) {
		super(message);
	}

}
