package com.selnolia.core.exception;

/**
 * A checked exception with only a message, not part of the DefaultException hierarchy.
 */
public class CustomerInfoRequiredException extends Exception {

	public CustomerInfoRequiredException(String message) {
		super(message);
	}
}
