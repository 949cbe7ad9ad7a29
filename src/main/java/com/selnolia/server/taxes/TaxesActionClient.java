/*
 * Declares the one operation for fetching tax categories, which reports communication and
 * operation failures to callers.
 */
package com.selnolia.server.taxes;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.taxes.TaxCategory;

import java.util.List;

public interface TaxesActionClient {

	List<TaxCategory> list() throws CommunicationException, OperationException;

}
