package com.selnolia.core.exception;

/**
 * A UserException with only a message, adding no fields of its own.
 */
public class CustomerImportException extends UserException{

	public CustomerImportException(String message) {
		super(message);
	}

}
