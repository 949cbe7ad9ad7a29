/*
 * A UserException with just a message and no fields of its own.
 */
package com.selnolia.core.exception;

public class ItemsNotCopyException extends UserException{

	public ItemsNotCopyException(String message) {
		super(message);
	}

}
