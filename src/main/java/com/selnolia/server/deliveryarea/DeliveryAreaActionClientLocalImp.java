/*
 * Fulfils the same contract in-process: each method creates a DeliveryAreaActionHandler and calls
 * it directly, with no request or JSON step. Any Throwable is rethrown as an OperationException
 * carrying only its message, including checked exceptions that the handler's @SneakyThrows lets
 * through. The original cause is not attached.
 */
package com.selnolia.server.deliveryarea;

import com.selnolia.core.cepbr.CepBrCidade;
import com.selnolia.core.cepbr.CepBrEndereco;
import com.selnolia.core.deliveryarea.DeliveryCoverage;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.actions.StandardActionClient;

import java.util.List;

public class DeliveryAreaActionClientLocalImp extends StandardActionClient implements DeliveryAreaActionClient {

	@Override
	public DeliveryCoverage validateCoverage(int zip) throws CommunicationException, OperationException {
		try {
			return new DeliveryAreaActionHandler().validateCoverage(zip);
		} catch (Throwable e) {
			// CommunicationException is declared but never thrown in this class, since no remote
			// call is made. A new handler per call behaves the same as a shared one because the
			// handler has no fields.
			throw new OperationException(e.getMessage());
		}
	}
	@Override
	public CepBrEndereco findAddress(int zip) throws CommunicationException, OperationException {
		try {
			return new DeliveryAreaActionHandler().findAddress(zip);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}
	
	@Override
	public List<CepBrCidade> listCities(String uf) throws CommunicationException, OperationException {
		try {
			return new DeliveryAreaActionHandler().listCities(uf);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}
	
	@Override
	public List<CepBrEndereco> listStreets(int cityId, String text) throws CommunicationException, OperationException {
		try {
			return new DeliveryAreaActionHandler().listStreets(cityId, text);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}


}
