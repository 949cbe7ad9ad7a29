package com.selnolia.core.printing.new2;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;

/**
 * One production ticket to print: a single item together with the order it belongs to.
 */
public class OrderItemTicketPrint {

	private Order order;
	private OrderItem orderItem;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public OrderItem getOrderItem() {
		return orderItem;
	}

	public void setOrderItem(OrderItem orderItem) {
		this.orderItem = orderItem;
	}
}
