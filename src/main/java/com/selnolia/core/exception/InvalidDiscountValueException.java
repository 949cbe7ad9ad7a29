/*
 * A UserException whose content is limited to the message text passed in.
 */
package com.selnolia.core.exception;

public class InvalidDiscountValueException extends UserException {

	public InvalidDiscountValueException(String message) {
        super(message);
    }	
	
}
