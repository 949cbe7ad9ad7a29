/*
 * A UserException holding just a message; it adds no other fields.
 */
package com.selnolia.core.exception;

public class AccountTransferException extends UserException{

	public AccountTransferException(String message) {
		super(message);
	}

}
