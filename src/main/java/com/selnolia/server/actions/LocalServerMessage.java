package com.selnolia.server.actions;

/**
 * Error body the local server sends as JSON with a 400 answer; StandardActionClient reads it back
 * into an OperationException.
 */
public class LocalServerMessage {

	private String title;
	private String message;
	private String exceptionName;

	public LocalServerMessage() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExceptionName() {
		return exceptionName;
	}

	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}
}
