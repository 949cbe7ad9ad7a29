/*
 * Scheduling flag with a display label, where code 1 maps to SCHEDULED and code 0 maps to NOW.
 */
package com.selnolia.core.order;

public enum OrderSchedulerEnum {
	SCHEDULED(1, "Agendado"), NOW(0, "Não agendado");

	private int value;
	private String description;

	OrderSchedulerEnum(int value, String desc) {
		this.value = value;
		this.description = desc;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return this.description;
	}

	/**
	 * Falls back to NOW for 0 and for any unknown code, such as 7, so it never returns null; only
	 * 1 yields SCHEDULED.
	 */
	public static OrderSchedulerEnum forValue(int value) {
		if (value != 0) {
			for (OrderSchedulerEnum status : OrderSchedulerEnum.values()) {
				if (status.value == value) return status;
			}
		}
		return OrderSchedulerEnum.NOW;
	}
}
