package com.selnolia.core.payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Group of payment methods shown as one button of the payment screen (cash, cards, vouchers...).
 */
public class PaymentGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String description;
	/** card payments through the TEF terminal */
	private boolean tef;
	private List<PaymentMethod> paymentMethods;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isTef() {
		return tef;
	}

	public void setTef(boolean tef) {
		this.tef = tef;
	}

	public List<PaymentMethod> getPaymentMethods() {
		if (paymentMethods == null) {
			paymentMethods = new ArrayList<>();
		}
		return paymentMethods;
	}

	public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	@Override
	public String toString() {
		return description;
	}
}
