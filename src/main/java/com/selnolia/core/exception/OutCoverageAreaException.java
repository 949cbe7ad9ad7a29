package com.selnolia.core.exception;

/**
 * A UserException with just a message passed up the chain.
 */
public class OutCoverageAreaException extends UserException{

	public OutCoverageAreaException(String message) {
        super(message);
    }

}
