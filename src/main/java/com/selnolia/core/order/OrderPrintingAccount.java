/*
 * Gathers the orders of one account for printing. setOrders stores the list, optionally recomputes
 * each order's service charge, takes the first order as the main one, and sums the service and
 * grand totals.
 */
package com.selnolia.core.order;

import java.util.List;

public class OrderPrintingAccount {

	private Order orderMain;
	private List<Order> orders;
	private int total;
	private int totalService;

	public OrderPrintingAccount() {
		this.total = 0;
		this.totalService = 0;
	}

	public List<Order> getOrders() {
		return orders;
	}

	/**
	 * The list must not be empty, because orders.get(0) always runs. Orders are recalculated only
	 * when taxValue is positive; otherwise totalService becomes 0. Math.addExact throws
	 * ArithmeticException if a sum overflows int.
	 */
	public void setOrders(List<Order> orders, double taxValue) {
		this.orders = orders;
		int totalServiceTax = 0;
		if (taxValue > 0) {
			for (Order o : orders) {
				o.calculateTotalService(taxValue);
				o.calculateTotals();
				totalServiceTax = Math.addExact(totalServiceTax, o.getTotalService());
			}

		}
		this.setOrderMain(orders.get(0));
		setTotalService(totalServiceTax);
		calculateTotalOrders();
	}

	public Order getOrderMain() {
		return orderMain;
	}

	public void setOrderMain(Order orderMain) {
		this.orderMain = orderMain;
	}

	/**
	 * Adds each order's total onto the current value of total. For example, orders of 1500 and
	 * 2500 add 4000.
	 */
	private void calculateTotalOrders() {
		if (orders == null) return;
		for (Order o : orders) {
			this.total = Math.addExact(this.total, o.getTotal());
		}
	}

	public int getTotal() {
		return total;
	}

	public int getTotalService() {
		return totalService;
	}

	public void setTotalService(int totalService) {
		this.totalService = totalService;
	}
}
