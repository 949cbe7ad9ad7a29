/*
 * A checked exception with only a message, extending Exception rather than DefaultException.
 */
package com.selnolia.core.exception;

public class ClientLoadCataLogException extends Exception{

	public ClientLoadCataLogException(String message) {
		super(message);
	}

}
