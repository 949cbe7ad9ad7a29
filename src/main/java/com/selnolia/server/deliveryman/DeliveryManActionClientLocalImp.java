/*
 * Serves the deliverymen list in-process by calling the handler directly, without the HTTP path
 * the remote client uses.
 */
package com.selnolia.server.deliveryman;

import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.actions.StandardActionClient;

import java.util.List;

public class DeliveryManActionClientLocalImp extends StandardActionClient implements DeliveryManActionClient {

	@Override
	public List<DeliveryMan> list() throws CommunicationException, OperationException {
		try {
			return new DeliveryManActionHandler().list();
		} catch (Throwable e) {
			// Any Throwable, errors included, becomes an OperationException built only from the
			// original message.
			throw new OperationException(e.getMessage());
		}
	}
}
