package com.selnolia.core.exception.persistence;

import com.selnolia.core.exception.DefaultException;

/**
 * Checked exception type for a failure to commit a persistence operation; it keeps an optional
 * cause.
 */
public class CommitException extends DefaultException {

	public CommitException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommitException(String message) {
		super(message);
	}

}
