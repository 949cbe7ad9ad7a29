/*
 * A JPA entity mapped to order_payment_advance, where each row is one advance payment on a
 * scheduled order. A row holds the cash desk it was counted in, the server order id, the payment
 * method by both id and key, and the amount. The class has only accessors, and toString renders it
 * as JSON through Gson.
 */
package com.selnolia.core.orderscheduled;

import com.google.gson.Gson;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Payment received in advance for a scheduled order, counted in the cash desk open when it was
 * taken.
 */
@Entity
@Table(name = "order_payment_advance")
public class OrderPaymentAdvance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated by the database identity column, so it is 0 until the entity is persisted.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;

	@Column(name = "cashDeskId")
	private int cashDeskId;

	/** id of the order in the server */
	@Column(name = "orderIds")
	private Integer orderIds;

	/**
	 * The method is stored both as methodId and methodKey, and the setters do not keep the two
	 * consistent.
	 */
	@Column(name = "methodId")
	private int methodId;

	@Column(name = "methodKey")
	private String methodKey;

	@Column(name = "value")
	private int value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCashDeskId() {
		return cashDeskId;
	}

	public void setCashDeskId(int cashDeskId) {
		this.cashDeskId = cashDeskId;
	}

	public Integer getOrderIds() {
		return orderIds;
	}

	public void setOrderIds(Integer orderIds) {
		this.orderIds = orderIds;
	}

	public int getMethodId() {
		return methodId;
	}

	public void setMethodId(int methodId) {
		this.methodId = methodId;
	}

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A new Gson instance is created on each call.
		return new Gson().toJson(this);
	}
}
