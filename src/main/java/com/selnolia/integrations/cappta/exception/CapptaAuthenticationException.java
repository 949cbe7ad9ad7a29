/*
 * Checked exception that carries only a message and no cause.
 */
package com.selnolia.integrations.cappta.exception;

public class CapptaAuthenticationException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public CapptaAuthenticationException(String msg) {
		super(msg);
	}
}
