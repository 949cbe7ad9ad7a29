package com.selnolia.core.exception;

/**
 * A UserException built from a message alone, with no extras.
 */
public class TefCancelException extends UserException {

	public TefCancelException(String message) {
        super(message);
    }
}
