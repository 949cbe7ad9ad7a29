/*
 * Loads tax categories by building the taxes/list path, requesting it through the inherited GET
 * helper and decoding the JSON array.
 */
package com.selnolia.server.taxes;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.taxes.TaxCategory;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Arrays;
import java.util.List;

public class TaxesActionClientLocalImp extends StandardActionClient implements TaxesActionClient {
	
	@Override
	public List<TaxCategory> list() throws CommunicationException, OperationException {
		String path = super.buildPath("taxes", "list");
		// This call sits outside the try, so communication failures pass through unwrapped.
		String json = super.get(path);
		try {
			TaxCategory[] options =  GsonFactory.createGson().fromJson(json, TaxCategory[].class);
			return Arrays.asList(options);
		} catch (Exception ex) {
			// Any decoding or conversion error, including a null decode result, becomes an
			// OperationException that keeps the cause.
			throw new OperationException("Falha ao carregar as taxas", ex);
		} 
	}

}
