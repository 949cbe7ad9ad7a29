/*
 * A UserException whose only content is the message text passed in.
 */
package com.selnolia.core.exception;

public class CashDeskPendingOpenException extends UserException{

	public CashDeskPendingOpenException(String message) {
		super(message);
	}

}
