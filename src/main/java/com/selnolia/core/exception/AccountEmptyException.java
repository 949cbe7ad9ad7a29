/*
 * A UserException carrying only its message, with no extra state.
 */
package com.selnolia.core.exception;

public class AccountEmptyException extends UserException {
	
	public AccountEmptyException(String message) {
		super(message);
	}

}
