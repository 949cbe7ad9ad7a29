/*
 * A UserException carrying a message only, adding no other state.
 */
package com.selnolia.core.exception;

public class NFCeStoreIncompleteFieldsException  extends UserException {

	public NFCeStoreIncompleteFieldsException(String message) {
		super(message);
	}

}
