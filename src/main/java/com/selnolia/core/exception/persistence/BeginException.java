/*
 * Persistence exception type that adds only message and cause constructors to DefaultException.
 */
package com.selnolia.core.exception.persistence;

import com.selnolia.core.exception.DefaultException;

public class BeginException extends DefaultException {

	public BeginException(String message, Throwable cause) {
		super(message, cause);
	}

	public BeginException(String message) {
		super(message);
	}



}
