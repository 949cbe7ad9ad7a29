/*
 * Serializable record of one payment on an order: its method, integer value, authorization number,
 * a tef flag and an advance-payment marker.
 */
package com.selnolia.core.sync.dtos;

import java.io.Serializable;

public class OrderPaymentDTO implements Serializable {

	private PaymentMethodDTO paymentMethod;
	private int value;
	private String authNumber;
	private boolean tef;
	private int advancePayment;

	
	
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getAuthNumber() {
		return authNumber;
	}
	public void setAuthNumber(String authNumber) {
		this.authNumber = authNumber;
	}
	public PaymentMethodDTO getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(PaymentMethodDTO paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public boolean isTef() {
		return tef;
	}
	public void setTef(boolean tef) {
		this.tef = tef;
	}
	/**
	 * The marker is stored as an int but read as a boolean, and only exactly 1 yields true, so 0,
	 * 2 or -1 all give false.
	 */
	public boolean isAdvancePayment() {
		if(advancePayment == 1)
			return true;
		else		
			return false;
	}
	public void setAdvancePayment(int advancePayment) {
		this.advancePayment = advancePayment;
	}

	
}
