/*
 * A UserException whose sole content is the message supplied by callers.
 */
package com.selnolia.core.exception;

public class NFCeSchemaFailedException extends UserException{

	public NFCeSchemaFailedException(String message) {
		super(message);
	}

}
