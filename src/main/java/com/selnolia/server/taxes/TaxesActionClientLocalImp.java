package com.selnolia.server.taxes;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Arrays;
import java.util.List;

public class TaxesActionClientLocalImp extends StandardActionClient implements TaxesActionClient {
	
	@Override
	public List<PaymentGroup> list() throws CommunicationException, OperationException {
		String path = super.buildPath("taxes", "list");
		String json = super.get(path);
		try {
			PaymentGroup[] options =  GsonFactory.createGson().fromJson(json, PaymentGroup[].class);
			return Arrays.asList(options);
		} catch (Exception ex) {
			throw new OperationException("Falha ao carregar as taxas", ex);
		} 
	}

}
