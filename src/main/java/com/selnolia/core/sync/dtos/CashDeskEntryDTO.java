/*
 * Records one cash desk movement as plain fields: when it happened, which payment method, its
 * operation and entry codes, two int amounts and free text. toString renders it as JSON.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * Entry of a CashDeskDTO; operationType and type are the OperationType and EntryType values.
 */
public class CashDeskEntryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * createdAt is a mutable java.util.Date. The getter returns the stored object itself, so
	 * changing it changes this entry.
	 */
	private Date createdAt;
	/**
	 * methodKey and paymentMethodId both name the payment method, one as text and one as an int
	 * that reads 0 when unset. Nothing here keeps them in step.
	 */
	private String methodKey;
	private int paymentMethodId;
	private int operationType;
	private int type;
	/**
	 * value and valueSystem are primitive ints with no conversion here. Each reads 0 when unset,
	 * so a missing amount cannot be told apart from a real zero.
	 */
	private int value;
	private int valueSystem;
	private String description;
	private String observation;

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public int getPaymentMethodId() {
		return paymentMethodId;
	}

	public void setPaymentMethodId(int paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValueSystem() {
		return valueSystem;
	}

	public void setValueSystem(int valueSystem) {
		this.valueSystem = valueSystem;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	@Override
	public String toString() {
		// With default Gson, null strings and a null createdAt are left out, while every int field
		// appears, even at 0.
		return new Gson().toJson(this);
	}
}
