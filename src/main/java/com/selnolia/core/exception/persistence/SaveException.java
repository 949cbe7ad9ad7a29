package com.selnolia.core.exception.persistence;

import com.selnolia.core.exception.DefaultException;

/**
 * Checked exception type for a failure to save a persistence operation; it keeps an optional
 * cause.
 */
public class SaveException extends DefaultException {

	public SaveException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaveException(String message) {
		super(message);
	}

}
