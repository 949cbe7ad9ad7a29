/*
 * JPA entity for one row of cash_desk_entry. It is linked to its cash desk only through the plain
 * cashDeskId column, with no mapped relation. Its two enum-typed properties are kept as nullable
 * Integer codes and converted in their getters and setters, so queries on those columns compare
 * numbers. The user travels with the object in memory but is never written to the table.
 */
package com.selnolia.core.cashdesk;

import com.google.gson.Gson;
import com.selnolia.core.user.User;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A movement of a cash desk: sales per payment method (value counted by the user, valueSystem
 * computed from the orders), deposits, withdrawals and cancellations.
 */
@Entity
@Table(name = "cash_desk_entry")
public class CashDeskEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns the id on insert (identity column), so a new entry keeps the int
	 * default 0 until it is persisted.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;

	/**
	 * Plain id value with no relation mapped, so the cash desk has to be loaded separately when it
	 * is needed.
	 */
	@Column(name = "cashDeskId")
	private int cashDeskId;

	/**
	 * Stored as TIMESTAMP, so the time of day is kept along with the date.
	 */
	@Column(name = "createdAt")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	@Column(name = "paymentKey")
	private String paymentKey;

	@Column(name = "paymentMethodId")
	private int paymentMethodId;

	/** OperationType */
	@Column(name = "operationType")
	private Integer operationType;

	/** EntryType */
	@Column(name = "type")
	private Integer type;

	/**
	 * value and valueSystem are primitive ints that default to 0, so an entry where one of them
	 * was never set reads as 0 rather than as missing.
	 */
	@Column(name = "value")
	private int value;

	@Column(name = "valueSystem")
	private int valueSystem;

	@Column(name = "description")
	private String description;

	@Column(name = "observation")
	private String observation;

	@Column(name = "online")
	private boolean online;

	@Column(name = "tef")
	private boolean tef;

	@Column(name = "pixPdv")
	private boolean pixPdv;

	@Transient
	private User user;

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

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getPaymentKey() {
		return paymentKey;
	}

	public void setPaymentKey(String paymentKey) {
		this.paymentKey = paymentKey;
	}

	public int getPaymentMethodId() {
		return paymentMethodId;
	}

	public void setPaymentMethodId(int paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	/**
	 * A null column gives null here instead of being passed to forValue.
	 */
	public OperationType getOperationType() {
		return operationType == null ? null : OperationType.forValue(operationType);
	}

	/**
	 * Stores the enum's numeric code; null clears the column.
	 */
	public void setOperationType(OperationType operationType) {
		this.operationType = operationType == null ? null : operationType.getValue();
	}

	/**
	 * Same decoding as getOperationType: a null code gives a null EntryType.
	 */
	public EntryType getType() {
		return type == null ? null : EntryType.forValue(type);
	}

	public void setType(EntryType type) {
		this.type = type == null ? null : type.getValue();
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

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isTef() {
		return tef;
	}

	public void setTef(boolean tef) {
		this.tef = tef;
	}

	public boolean isPixPdv() {
		return pixPdv;
	}

	public void setPixPdv(boolean pixPdv) {
		this.pixPdv = pixPdv;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Gson reads the fields directly, so operationType and type appear as their raw integer
		// codes, not as enum names.
		return new Gson().toJson(this);
	}
}
