package com.selnolia.core.cashdesk;

import java.util.Date;

/**
 * One line of the cash desk resume of a payment method: an order payment (type 0), a withdrawal
 * (1) or the opening or a deposit (2). The value is already formatted with its sign.
 */
public class CashDeskOrderResume {

	private Date createdAt;
	private String description;
	private int type;
	private String value;
	private Integer orderTotal;
	private Integer workShiftCount;

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(Integer orderTotal) {
		this.orderTotal = orderTotal;
	}

	public Integer getWorkShiftCount() {
		return workShiftCount;
	}

	public void setWorkShiftCount(Integer workShiftCount) {
		this.workShiftCount = workShiftCount;
	}
}
