/*
 * A UserException with just a message passed to UserException's constructor.
 */
package com.selnolia.core.exception;

public class NFCeProductWithoutTaxCategoryException  extends UserException{

	public NFCeProductWithoutTaxCategoryException(String message) {
		super(message);
	}

}
