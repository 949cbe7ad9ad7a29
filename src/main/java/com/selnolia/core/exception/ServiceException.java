package com.selnolia.core.exception;

/**
 * A DefaultException at ERROR severity whose single constructor takes a message and cause.
 */
public class ServiceException extends DefaultException {

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
