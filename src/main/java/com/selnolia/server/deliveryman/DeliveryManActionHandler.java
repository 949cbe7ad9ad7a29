/*
 * Returns the deliverymen list held in the Pdv singleton's deliveryman cache; both the REST
 * resource and the local client read through it.
 */
package com.selnolia.server.deliveryman;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryman.DeliveryMan;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DeliveryManActionHandler {

	public List<DeliveryMan> list() {
		return Pdv.getInstance().getDeliveryManCache().getDeliveryManList();
	}
}
