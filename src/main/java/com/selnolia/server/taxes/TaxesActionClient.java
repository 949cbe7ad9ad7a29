/*
 * Contract for fetching the tax list as PaymentGroup objects, keeping transport failures apart
 * from operation failures.
 */
package com.selnolia.server.taxes;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.payment.PaymentGroup;

import java.util.List;

public interface TaxesActionClient {

	List<PaymentGroup> list() throws CommunicationException, OperationException;

}
