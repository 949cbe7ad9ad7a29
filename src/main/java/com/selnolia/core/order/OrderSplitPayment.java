/*
 * Serializable pair holding a source order and a second order in the orderSplitPayment role. The
 * constructor sets both, the setters replace either one, and no check ties the two together.
 */
package com.selnolia.core.order;

import java.io.Serializable;

public class OrderSplitPayment implements Serializable {

	private Order orderSource;
	private Order orderSplitPayment;

	public OrderSplitPayment(Order orderSource, Order orderSplitPayment) {
		this.orderSource = orderSource;
		this.orderSplitPayment = orderSplitPayment;
	}

	public Order getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(Order orderSource) {
		this.orderSource = orderSource;
	}

	public Order getOrderSplitPayment() {
		return orderSplitPayment;
	}

	public void setOrderSplitPayment(Order orderSplitPayment) {
		this.orderSplitPayment = orderSplitPayment;
	}
}
