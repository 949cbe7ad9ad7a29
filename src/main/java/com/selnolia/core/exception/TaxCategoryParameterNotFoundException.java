package com.selnolia.core.exception;

/**
 * A UserException holding only its message, adding no other state.
 */
public class TaxCategoryParameterNotFoundException extends UserException{

	public TaxCategoryParameterNotFoundException(String message) {
		super(message);
	}

}
