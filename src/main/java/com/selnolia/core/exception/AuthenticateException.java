/*
 * A UserException built from a message only, adding no state.
 */
package com.selnolia.core.exception;

public class AuthenticateException extends UserException{

	public AuthenticateException(String message) {
		super(message);
	}

}
