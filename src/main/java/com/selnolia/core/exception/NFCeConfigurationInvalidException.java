/*
 * A UserException holding only a message, adding no other fields or behaviour.
 */
package com.selnolia.core.exception;

public class NFCeConfigurationInvalidException extends UserException{

	public NFCeConfigurationInvalidException(String message) {
		super(message);
	}

}
