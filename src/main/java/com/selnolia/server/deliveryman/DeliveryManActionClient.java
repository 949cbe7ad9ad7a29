/*
 * Contract for fetching the deliverymen list, implemented both by a remote client and by an
 * in-process local client.
 */
package com.selnolia.server.deliveryman;

import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;

import java.util.List;

public interface DeliveryManActionClient {
	List<DeliveryMan> list() throws CommunicationException, OperationException;
}
