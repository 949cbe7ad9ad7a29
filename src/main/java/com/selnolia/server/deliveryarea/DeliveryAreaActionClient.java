/*
 * Declares the delivery-area operations: a coverage check and an address lookup by numeric zip, a
 * city listing by state code, and a street search by city id and text. Each operation can fail
 * with CommunicationException or OperationException.
 */
package com.selnolia.server.deliveryarea;

import com.selnolia.core.cepbr.CepBrCidade;
import com.selnolia.core.cepbr.CepBrEndereco;
import com.selnolia.core.deliveryarea.DeliveryCoverage;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;

import java.util.List;

public interface DeliveryAreaActionClient {

	public DeliveryCoverage validateCoverage(int zip) throws CommunicationException, OperationException;
	public CepBrEndereco findAddress(int zip) throws CommunicationException, OperationException;
	public List<CepBrCidade> listCities(String uf) throws CommunicationException, OperationException;
	public List<CepBrEndereco> listStreets(int cityId, String text) throws CommunicationException, OperationException;

}
