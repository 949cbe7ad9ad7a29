/*
 * History entry of an order as exchanged with the backend: when it happened, what kind of entry it
 * is, and optional order status, product, user and note. It is a plain holder whose only behaviour
 * is a JSON dump in toString.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * History entry of an OrderDTO; type is the OrderLogTypeEnum value.
 */
public class OrderLogDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson writes and reads this with its default date format.
	 */
	private Date date;
	private int type;
	/**
	 * Boxed, like productId and userId, so an entry can leave them out; type, a primitive, reads 0
	 * instead.
	 */
	private Integer orderStatus;
	private Integer productId;
	private Integer userId;
	private String observation;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	@Override
	public String toString() {
		// Dumps all fields as JSON; null fields are left out.
		return new Gson().toJson(this);
	}
}
