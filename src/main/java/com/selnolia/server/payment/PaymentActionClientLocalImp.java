/*
 * Serves payment groups in the same process by calling a newly built PaymentActionHandler
 * directly, without HTTP.
 */
package com.selnolia.server.payment;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.server.actions.StandardActionClient;

import java.util.List;

public class PaymentActionClientLocalImp extends StandardActionClient implements PaymentActionClient {

	@Override
	public List<PaymentGroup> listPayments() throws CommunicationException, OperationException {
		try {
			return new PaymentActionHandler().listPayments();
		} catch (Throwable e) {
			// Any throwable becomes an OperationException that carries only its message; the
			// original is not attached as the cause.
			throw new OperationException(e.getMessage());
		}
	}

}
