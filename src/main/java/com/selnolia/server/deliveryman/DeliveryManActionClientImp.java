/*
 * Fetches the deliverymen list remotely by reading the "deliveryman"/"list" path, which the REST
 * resource in this package serves, as a DeliveryMan array.
 */
package com.selnolia.server.deliveryman;

import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.actions.StandardActionClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeliveryManActionClientImp extends StandardActionClient implements DeliveryManActionClient {

	@Override
	public List<DeliveryMan> list() throws CommunicationException, OperationException {
		String path = buildPath("deliveryman", "list");
		try {
			DeliveryMan men[] = get(path, DeliveryMan[].class);
			// A null body becomes a new empty ArrayList; otherwise Arrays.asList gives a
			// fixed-size view over the array, so callers cannot add or remove entries.
			return men == null ? new ArrayList<>() : Arrays.asList(men);
		} catch (Exception ex) {
			throw new OperationException("Falha ao buscar entregadores", ex);
		}

	}
}
