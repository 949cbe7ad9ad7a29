/*
 * Declares the one operation for fetching payment groups. It is implemented both over HTTP and as
 * a direct in-process handler call.
 */
package com.selnolia.server.payment;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.payment.PaymentGroup;

import java.util.List;

public interface PaymentActionClient {

	List<PaymentGroup> listPayments() throws CommunicationException, OperationException;

}
