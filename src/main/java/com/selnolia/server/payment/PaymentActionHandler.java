/*
 * Returns the payment groups held in the cache of the Pdv singleton; Spring builds this class as a
 * bean for PaymentActions.
 */
package com.selnolia.server.payment;

import com.selnolia.application.Pdv;
import com.selnolia.core.payment.PaymentGroup;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PaymentActionHandler {

	public List<PaymentGroup> listPayments() throws Exception {
		return Pdv.getInstance().getPaymentCache().getGroups();
	}


}
