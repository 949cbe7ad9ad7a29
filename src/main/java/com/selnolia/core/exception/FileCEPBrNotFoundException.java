/*
 * A UserException carrying only the message given to its constructor.
 */
package com.selnolia.core.exception;

public class FileCEPBrNotFoundException extends UserException {
	
	public FileCEPBrNotFoundException(String message) {
        super(message);
    }	

}
