package com.selnolia.core.exception;

/**
 * A UserException carrying only the message passed to its constructor.
 */
public class PrinterException extends UserException {

	public PrinterException(String message) {
		super(message);
	}

}
