package com.selnolia.core.exception;

/**
 * A UserException whose only content is the supplied message text.
 */
public class WithoutPermitionException extends UserException{

	public WithoutPermitionException(String message) {
        super(message);
    }
}
