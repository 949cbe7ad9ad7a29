/*
 * A UserException that adds nothing beyond the message it is given.
 */
package com.selnolia.core.exception;

public class AccountMultiOrdersException extends UserException{

	public AccountMultiOrdersException(String message) {
		super(message);
	}

}
