/*
 * Voucher record from the backend: id, creation date, value, receipt, note and status. Status is
 * kept as the raw string, and getStatusEnum turns it into VoucherStatus when it matches a constant
 * name.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * Voucher (vale) of the store from the backend; status is the VoucherStatus name.
 */
public class VoucherDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Parsed by Gson with its default date format.
	 */
	private Date createdAt;
	private int value;
	private String receipt;
	private String observation;
	/**
	 * Kept as text so an unknown status from the backend still loads, instead of failing the whole
	 * parse.
	 */
	private String status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The status as enum, null when missing or unknown.
	 */
	public VoucherStatus getStatusEnum() {
		// Needed because Enum.valueOf throws NullPointerException on null, which the catch below
		// would not handle.
		if (status == null) {
			return null;
		}
		// valueOf is case-sensitive: "CONFIRMED" gives CONFIRMED, while "confirmed" or "PAID"
		// throws and gives null.
		try {
			return VoucherStatus.valueOf(status);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Each constant carries a Portuguese label for display; the constant name is what the status
	 * field holds.
	 */
	public enum VoucherStatus {
		PENDING("Pendente"), CONFIRMED("Confirmado");

		private String description;

		private VoucherStatus(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	@Override
	public String toString() {
		// Writes the raw status string, not the enum or its label.
		return new Gson().toJson(this);
	}
}
