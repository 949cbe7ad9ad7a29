package com.selnolia.core.exception.persistence;

import com.selnolia.core.exception.DefaultException;

/**
 * Checked exception type for a failure to roll back a persistence operation; it keeps an optional
 * cause.
 */
public class RollbackException extends DefaultException {

	public RollbackException(String message, Throwable cause) {
		super(message, cause);
	}

	public RollbackException(String message) {
		super(message);
	}

}
