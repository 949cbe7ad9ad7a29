/*
 * Checked exception that wraps a message together with the exception that caused it.
 */
package com.selnolia.integrations.cappta.exception;

public class CapptaInitializeException extends Exception {

	public CapptaInitializeException(String msg, Throwable cause) {
		super(msg,cause);
	}
}
