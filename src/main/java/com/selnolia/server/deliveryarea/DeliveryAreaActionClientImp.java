/*
 * Calls the remote delivery-area endpoints and turns their JSON replies into core objects. Each
 * method builds a query such as "?zip=1310100" and joins it to the "deliveryareas" resource and
 * the method name through the inherited buildPath. It then fetches the reply text with the
 * inherited get and parses it with a fresh Gson from GsonFactory. Parsing failures of any kind are
 * rethrown as OperationException with the original exception as cause.
 */
package com.selnolia.server.deliveryarea;

import com.selnolia.core.cepbr.CepBrCidade;
import com.selnolia.core.cepbr.CepBrEndereco;
import com.selnolia.core.deliveryarea.DeliveryCoverage;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Arrays;
import java.util.List;

public class DeliveryAreaActionClientImp extends StandardActionClient implements DeliveryAreaActionClient {

	@Override
	public DeliveryCoverage validateCoverage(int zip) throws CommunicationException, OperationException {
		StringBuilder sb = new StringBuilder("?");
		sb.append("zip=");
		sb.append(zip);
		String path = buildPath("deliveryareas", "validateCoverage", sb.toString());

		// A CommunicationException thrown by get propagates unchanged. Only the parsing step below
		// is converted into an OperationException.
		String json = get(path);
		try {
			return GsonFactory.createGson().fromJson(json, DeliveryCoverage.class);
		} catch (Exception ex) {
			throw new OperationException("Falha ao validar area de cobertura", ex);
		}
	}

	@Override
	public CepBrEndereco findAddress(int zip) throws CommunicationException, OperationException {
		StringBuilder sb = new StringBuilder("?");
		sb.append("zip=");
		sb.append(zip);
		String path = buildPath("deliveryareas", "findAddress", sb.toString());

		String json = get(path);
		try {
			return GsonFactory.createGson().fromJson(json, CepBrEndereco.class);
		} catch (Exception ex) {
			throw new OperationException("Falha ao loclizar o endereço", ex);
		}
	}

	@Override
	public List<CepBrCidade> listCities(String uf) throws CommunicationException, OperationException {
		StringBuilder sb = new StringBuilder("?");
		sb.append("state=");
		sb.append(uf);
		String path = buildPath("deliveryareas", "listCities", sb.toString());

		String json = get(path);
		try {
			CepBrCidade[] options = GsonFactory.createGson().fromJson(json, CepBrCidade[].class);
			// Arrays.asList returns a fixed-size list backed by the parsed array, so callers
			// cannot add or remove entries. A JSON null reply makes options null, and the
			// exception Arrays.asList then throws also ends in the catch below.
			return Arrays.asList(options);
		} catch (Exception ex) {
			throw new OperationException("Falha ao localizar as cidades pelo UF", ex);
		}
	}

	@Override
	public List<CepBrEndereco> listStreets(int cityId, String text) throws CommunicationException, OperationException {
		StringBuilder sb = new StringBuilder("?");
		sb.append("cityId=");
		sb.append(cityId);
		// The text parameter is sent only when StringsUtil.isValid accepts it. Spaces become %20,
		// so "Rua Augusta" is sent as text=Rua%20Augusta, which DeliveryAreaActions turns back
		// into spaces.
		if (StringsUtil.isValid(text)) {
			sb.append("&text=");
			sb.append(text.replace(" ", "%20"));
		}
		String path = buildPath("deliveryareas", "listStreets", sb.toString());

		String json = get(path);
		try {
			CepBrEndereco[] options = GsonFactory.createGson().fromJson(json, CepBrEndereco[].class);
			return Arrays.asList(options);
		} catch (Exception ex) {
			throw new OperationException("Falha ao localizar as ruas pela cidade e pelo texto", ex);
		}

	}

}
