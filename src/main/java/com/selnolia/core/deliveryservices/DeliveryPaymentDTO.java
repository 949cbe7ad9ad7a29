package com.selnolia.core.deliveryservices;

import java.io.Serializable;

/**
 * Payment method the delivery service accepts (brand and method).
 */
public class DeliveryPaymentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String brand;
	private String method;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * "brand-method", as the option lists show and filter it.
	 */
	@Override
	public String toString() {
		return brand + "-" + method;
	}
}
