/*
 * Enumerates order item statuses as stored int codes with Portuguese display labels; toString
 * returns the label, and forValue maps a stored code back, returning null for null or unknown
 * codes.
 */
package com.selnolia.core.order;

public enum OrderItemStatusEnum {
	CREATED(0, "NOVO"),
	TRANSFER_IN(1, "Recebido"),
	TRANSFER_OUT(2, "Transferido"), 
	CANCELED(200, "Cancelado");

	private int value;
	private String description;
 
	private OrderItemStatusEnum(int status,String description) {
		this.value = status;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return description;
	}

	public static OrderItemStatusEnum forValue(Integer value) {
		if (value == null) {
			return null;
		}
		for (OrderItemStatusEnum status : OrderItemStatusEnum.values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}

}
