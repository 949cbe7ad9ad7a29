/*
 * Lists deliverymen through whichever client ActionClientFactory returns, so callers do not choose
 * between the remote and local implementations.
 */
package com.selnolia.server.deliveryman;

import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.ActionClientFactory;

import java.util.List;

public class DeliveryManSearcher {

	public List<DeliveryMan> list() throws CommunicationException, OperationException {
		return ActionClientFactory.getDeliveryManActions().list();
	}
}
