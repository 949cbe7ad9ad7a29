/*
 * Fetches payment groups from the server's payments/listPayments endpoint and turns the JSON array
 * in the reply into a list.
 */
package com.selnolia.server.payment;

import com.google.gson.Gson;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Arrays;
import java.util.List;

public class PaymentActionClientImp extends StandardActionClient implements PaymentActionClient {
	public PaymentActionClientImp() {
	}

	@Override
	public List<PaymentGroup> listPayments() throws CommunicationException, OperationException {
		final String path = buildPath("payments", "listPayments");
		// Failures of the request itself happen outside the try, so they reach the caller
		// unwrapped.
		final String json = get(path);
		try {
			final Gson gson = GsonFactory.createGson();
			final PaymentGroup[] options = gson.fromJson(json, PaymentGroup[].class);
			// Gson returns a null array for an empty body, which makes Arrays.asList throw; that
			// ends as OperationException. A successful result is a fixed-size list.
			return Arrays.asList(options);
		} catch (Exception ex) {
			throw new OperationException("Falha ao carregar as formas de pagamento", ex);
		}
	}
}
