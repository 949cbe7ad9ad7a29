/*
 * Answers delivery-area questions on the server from the CEP database and the in-memory
 * delivery-area cache. The three lookups each open a CepBrService through
 * ServicePersistenceFactory, delegate one query and close the service with try-with-resources.
 * @SneakyThrows lets checked exceptions from opening, querying or closing escape without a throws
 * clause. validateCoverage builds on findAddress and then checks the cached zips and neighborhoods
 * held by the Pdv singleton.
 */
package com.selnolia.server.deliveryarea;

import com.selnolia.application.Pdv;
import com.selnolia.core.address.Address;
import com.selnolia.core.cepbr.CepBrCidade;
import com.selnolia.core.cepbr.CepBrEndereco;
import com.selnolia.core.cepbr.CepBrService;
import com.selnolia.core.deliveryarea.DeliveryCoverage;
import com.selnolia.core.deliveryarea.Neighborhood;
import com.selnolia.core.deliveryarea.Zip;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.List;

import lombok.SneakyThrows;

import org.springframework.stereotype.Component;

@Component
public class DeliveryAreaActionHandler {
 

	@SneakyThrows
	public CepBrEndereco findAddress(int cep) {
		try (CepBrService service = ServicePersistenceFactory.openCepBRService()) {
			return service.findAddress(cep);
		}
	}
	
	@SneakyThrows
	public List<CepBrCidade> listCities(String uf) {
		try (CepBrService service = ServicePersistenceFactory.openCepBRService()) {
			return service.listCities(uf);
		}
	}
	
	@SneakyThrows
	public List<CepBrEndereco> listStreets(int cityId, String text) {
		try (CepBrService service = ServicePersistenceFactory.openCepBRService()) {
			return service.listStreets(cityId, text);
		}
	}
	
	
	/**
	 * The result is decided in order: unknown CEP, exact zip entry, matching neighborhood,
	 * otherwise not covered. A cached zip wins over a neighborhood. For example, for a CEP listed
	 * as a Zip with fee 5 whose neighborhood is also listed with fee 8, the fee returned is 5.
	 */
	public DeliveryCoverage validateCoverage(int cep) {

		CepBrEndereco endereco = findAddress(cep);
		if (endereco == null) {
			// Coverage, fee, store and address are all left unset here; only the message tells the
			// caller the CEP was not found.
			DeliveryCoverage serverResponse = new DeliveryCoverage();
			serverResponse.setMessage("O CEP informado é inválido. Por favor, verifique e tente novamente.");
			return serverResponse;
		}

		Address address = new Address(endereco);

		List<Zip> zips = Pdv.getInstance().getDeliveryAreaCache().getZips();
		// When the cache holds several entries for the same zip, only the first one in list order
		// is used.
		Zip zipFind = zips.stream().filter(z -> z.getZip() == cep).findFirst().orElse(null);

		if (zipFind != null) {
			DeliveryCoverage serverResponse = new DeliveryCoverage();
			serverResponse.setCoverage(true);
			serverResponse.setMessage("O CEP informado esta dentro da área de entrega.");
			serverResponse.setDeliveryFee(zipFind.getDeliveryFee());
			serverResponse.setStoreId(zipFind.getStoreId());
			serverResponse.setAddress(address);
			return serverResponse;
		}

		List<Neighborhood> neighborhoods = Pdv.getInstance().getDeliveryAreaCache().getNeighborhoods();
		// State, city and neighborhood must all match, ignoring case only; accents and spacing
		// must be identical. The first matching entry supplies the fee and store.
		Neighborhood neighborhoodFind = neighborhoods.stream()
				.filter(n -> n.getState().equalsIgnoreCase(address.getState())
						&& n.getCity().equalsIgnoreCase(address.getCity())
						&& n.getNeighborhood().equalsIgnoreCase(address.getNeighborhood()))
				.findFirst().orElse(null);

		if (neighborhoodFind != null) {
			DeliveryCoverage serverResponse = new DeliveryCoverage();
			serverResponse.setCoverage(true);
			serverResponse.setMessage("O CEP informado esta dentro da área de entrega.");
			serverResponse.setDeliveryFee(neighborhoodFind.getDeliveryFee());
			serverResponse.setStoreId(neighborhoodFind.getStoreId());
			serverResponse.setAddress(address);
			return serverResponse;
		}

		DeliveryCoverage serverResponse = new DeliveryCoverage();
		serverResponse.setCoverage(false);
		serverResponse.setMessage("O CEP informado esta fora da área de entrega.");
		return serverResponse;
	}

}
