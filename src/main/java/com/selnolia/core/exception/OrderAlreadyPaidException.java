package com.selnolia.core.exception;

/**
 * A UserException with just a message and no added behaviour.
 */
public class OrderAlreadyPaidException extends UserException{

	public OrderAlreadyPaidException(String message) {
		super(message);
	}

}
