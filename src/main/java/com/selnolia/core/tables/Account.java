package com.selnolia.core.tables;

import java.io.Serializable;

/**
 * A table or an account (comanda) of the store, from the store records; status and customer name
 * come from the open orders.
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String barCode;
	/** TableAccountTypeEnum */
	private int type;
	/** order status the state is read from, null when closed */
	private Integer status;
	private String customerName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public TableAccountTypeEnum getType() {
		return TableAccountTypeEnum.forValue(type);
	}

	public void setType(TableAccountTypeEnum type) {
		this.type = type.getValue();
	}

	public boolean isTable() {
		return getType() == TableAccountTypeEnum.TABLE;
	}

	public TableAccountStatusEnum getStatus() {
		return TableAccountStatusEnum.forValue(status);
	}

	/**
	 * Takes an order status (or a TableAccountStatusEnum value).
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatus(TableAccountStatusEnum status) {
		this.status = status.getValue();
	}

	public boolean isOpen() {
		return getStatus() != TableAccountStatusEnum.CLOSED;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * The name, as lists show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
