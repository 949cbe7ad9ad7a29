/*
 * Maps an integer payment-status code to a constant with a Portuguese display label, which
 * toString returns; ALL uses -1, outside the 0 and 1 used by UNDONE and DONE.
 */
package com.selnolia.core.order;

public enum OrderPaymentStatusEnum {
	ALL(-1, "Todos"), DONE(1, "Pago"), UNDONE(0, "Falta cobrar");

	private int value;
	private String description;

	private OrderPaymentStatusEnum(int value, String desc) {
		this.value = value;
		this.description = desc;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return this.description;
	}

	/**
	 * Scans the constants in turn; a null argument or a code with no match, such as 5, yields null
	 * rather than an exception.
	 */
	public static OrderPaymentStatusEnum forValue(Integer value) {
		if (value != null) {
			for (OrderPaymentStatusEnum type : OrderPaymentStatusEnum.values()) {
				if (type.value == value) return type;
			}
		}
		return null;
	}
}
