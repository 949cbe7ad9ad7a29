/*
 * A DefaultException always at INFO severity, with an optional title; the one-argument constructor
 * leaves the title null.
 */
package com.selnolia.core.exception;

public class MessageException extends DefaultException {

	private String title;

	public MessageException(String message) {
		this(null, message);
	}

	public MessageException(String title, String message) {
		super(ExceptionLevel.INFO, message);
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

}
