/*
 * Data for issuing one fiscal note over several orders of an account: the orders, their payments,
 * the totals of change, discount and service, the payer document and two texts to print. It is a
 * plain holder with no checks; the totals are set by callers and are not derived from the orders
 * or payments here.
 */
package com.selnolia.core.tables;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPayment;

import java.io.Serializable;
import java.util.List;

/**
 * Orders of an account paid together, for one fiscal note.
 */
public class AccountOrderNfce implements Serializable {

	/**
	 * Java serialization also needs Order and OrderPayment to be Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private List<Order> orders;
	private List<OrderPayment> payments;
	/**
	 * Set by the caller and not computed from orders or payments, so they can disagree if one side
	 * changes without the other.
	 */
	private int totalChange;
	private int totalDiscount;
	private int totalService;
	/**
	 * Null when no payer document is given.
	 */
	private String cpfCnpj;
	private String tefMessage;
	private String promotionalMessage;

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public List<OrderPayment> getPayments() {
		return payments;
	}

	public void setPayments(List<OrderPayment> payments) {
		this.payments = payments;
	}

	public int getTotalChange() {
		return totalChange;
	}

	public void setTotalChange(int totalChange) {
		this.totalChange = totalChange;
	}

	public int getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(int totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public int getTotalService() {
		return totalService;
	}

	public void setTotalService(int totalService) {
		this.totalService = totalService;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getTefMessage() {
		return tefMessage;
	}

	public void setTefMessage(String tefMessage) {
		this.tefMessage = tefMessage;
	}

	public String getPromotionalMessage() {
		return promotionalMessage;
	}

	/**
	 * Named setPromotionMessage while the getter is getPromotionalMessage, so bean-style tools
	 * treat them as two properties; callers must use this exact name.
	 */
	public void setPromotionMessage(String promotionalMessage) {
		this.promotionalMessage = promotionalMessage;
	}
}
