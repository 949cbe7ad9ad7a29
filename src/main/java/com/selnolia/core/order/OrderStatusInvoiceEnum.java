/*
 * Invoice issue status with codes 0 to 3 and display labels, which toString returns.
 */
package com.selnolia.core.order;

public enum OrderStatusInvoiceEnum {
	NOTEMITED(0, "Não emitida"), AUTHORIZED(1, "Autorizado"), CONTINGENCY(2, "Contigencia"), UNAUTHORIZED(3,
			"Não autorizado");

	private int value;
	private String description;

	private OrderStatusInvoiceEnum(int status, String desc) {
		value = status;
		this.description = desc;
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return this.description;
	}

	/**
	 * Null or a code outside 0 to 3 returns null.
	 */
	public static OrderStatusInvoiceEnum forValue(Integer value) {
		if (value != null) {
			for (OrderStatusInvoiceEnum status : OrderStatusInvoiceEnum.values()) {
				if (status.value == value) return status;
			}
		}
		return null;
	}
}
