/*
 * A UserException built from a message only, adding no other state.
 */
package com.selnolia.core.exception;

public class LicenseException extends UserException{

	public LicenseException(String message) {
		super(message);
	}

}
