package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Answer of the backend to a sent order: the order id there.
 */
public class OrderResultDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer orderId;

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
