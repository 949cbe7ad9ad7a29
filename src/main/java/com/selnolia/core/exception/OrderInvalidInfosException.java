package com.selnolia.core.exception;

/**
 * A UserException whose only content is the message text given.
 */
public class OrderInvalidInfosException extends UserException{

	public OrderInvalidInfosException(String message) {
		super(message);
	}

}
