package com.selnolia.core.exception;

/**
 * A UserException with just a message and no fields of its own.
 */
public class StoreStateNotFoundException extends UserException{
	
	public StoreStateNotFoundException(String message) {
        super(message);
    }	

}
