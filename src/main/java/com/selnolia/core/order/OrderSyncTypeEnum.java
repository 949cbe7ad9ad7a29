/*
 * Sync mode with codes 1 for FULL and 2 for HEADER; the code is stored as an Integer and unboxed
 * by getValue.
 */
package com.selnolia.core.order;

public enum OrderSyncTypeEnum {
	FULL(1, "FULL"),
	HEADER(2, "HEADER");

	private Integer value;
	private String description;

	private OrderSyncTypeEnum(int status, String desc) {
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
	 * Null or any code other than 1 and 2 returns null.
	 */
	public static OrderSyncTypeEnum forValue(Integer value) {
		if (value != null) {
			for (OrderSyncTypeEnum status : OrderSyncTypeEnum.values()) {
				if (status.value == value) return status;
			}
		}
		return null;
	}
}
