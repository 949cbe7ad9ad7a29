/*
 * A DefaultException for failures in server communication. It adds a status number that stays 200
 * unless setStatus changes it. Each of its four constructors passes severity, message and cause
 * straight to DefaultException, where ERROR and a null cause fill in omitted values.
 */
package com.selnolia.core.exception;

/**
 * Representa uma exceção ocorrida na comunicação com o servidor Foody
 */
public class CommunicationException extends DefaultException {

	/**
	 * 200 = Ok
	 * 401 = Credenciais inválidas
	 */
	private int status = 200;

	public CommunicationException(String message) {
		super(message);
	}

	public CommunicationException(ExceptionLevel severity, String message) {
		super(severity, message);
	}

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommunicationException(ExceptionLevel severity, String message, Throwable cause) {
		super(severity, message, cause);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
