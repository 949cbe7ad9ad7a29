package com.selnolia.core.exception;

/**
 * A UserException holding only the message it was built with.
 */
public class OrderAccountRequired extends UserException{

	public OrderAccountRequired(String message) {
		super(message);
	}

}
