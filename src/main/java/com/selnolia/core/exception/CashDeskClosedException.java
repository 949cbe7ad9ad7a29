/*
 * A UserException with only a message, at the default ERROR severity.
 */
package com.selnolia.core.exception;

public class CashDeskClosedException extends UserException{

	public CashDeskClosedException(String message) {
		super(message);
	}

}
