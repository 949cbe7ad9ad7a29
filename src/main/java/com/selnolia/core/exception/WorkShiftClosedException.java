package com.selnolia.core.exception;

/**
 * A UserException carrying a message only, adding no other behaviour.
 */
public class WorkShiftClosedException extends UserException{

	public WorkShiftClosedException(String message) {
		super(message);
	}

}
