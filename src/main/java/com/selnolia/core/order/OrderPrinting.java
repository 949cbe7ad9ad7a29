/*
 * Serializable holder that pairs an order with the print layout to use for it; both fields start
 * null and change only through the setters, which apply no checks.
 */
package com.selnolia.core.order;

import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;

import java.io.Serializable;

public class OrderPrinting implements Serializable {

	private Order order;
	private LayoutOrderPrintEnum printLayout;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public LayoutOrderPrintEnum getPrintLayout() {
		return printLayout;
	}

	public void setPrintLayout(LayoutOrderPrintEnum printLayout) {
		this.printLayout = printLayout;
	}
}
