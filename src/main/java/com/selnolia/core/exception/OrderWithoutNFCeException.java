package com.selnolia.core.exception;

/**
 * A UserException that adds nothing beyond its constructor's message argument.
 */
public class OrderWithoutNFCeException extends UserException{

	public OrderWithoutNFCeException(String message) {
		super(message);
	}

}
