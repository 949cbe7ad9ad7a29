/*
 * A UserException that carries its message and nothing else beyond it.
 */
package com.selnolia.core.exception;

public class LoadRegistersStoreException extends UserException{

	public LoadRegistersStoreException(String message) {
        super(message);
    }

}
