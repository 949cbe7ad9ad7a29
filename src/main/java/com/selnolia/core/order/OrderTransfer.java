/*
 * Pairs a source order with a destination order so both travel together as one serializable value;
 * the constructor sets both, and either can be replaced later through its setter.
 */
package com.selnolia.core.order;

import java.io.Serializable;

public class OrderTransfer implements Serializable {
	
	
	
	
	private Order orderSource;
	private Order orderDest;

	public OrderTransfer(Order orderSource, Order orderDest) {
		super();
		this.orderSource = orderSource;
		this.orderDest = orderDest;
	}

	public Order getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(Order orderSource) {
		this.orderSource = orderSource;
	}

	public Order getOrderDest() {
		return orderDest;
	}

	public void setOrderDest(Order orderDest) {
		this.orderDest = orderDest;
	}
	
	
	
	
}
