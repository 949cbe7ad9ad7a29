package com.selnolia.core.tables;

/**
 * State of a table or account, taken from the lowest status of its open orders: orders still in
 * progress keep it OPENED, orders in closing (IN_DELIVERY) make it IN_CLOSING, none makes it CLOSED.
 */
public enum TableAccountStatusEnum {

	OPENED(50, "Aberta"),
	IN_CLOSING(70, "Em fechamento"),
	CLOSED(80, "Fechada");

	private int value;
	private String description;

	private TableAccountStatusEnum(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * From an order status: below 70 OPENED, below 80 IN_CLOSING, otherwise (or null) CLOSED.
	 */
	public static TableAccountStatusEnum forValue(Integer orderStatus) {
		if (orderStatus == null || orderStatus >= CLOSED.value) {
			return CLOSED;
		}
		if (orderStatus >= IN_CLOSING.value) {
			return IN_CLOSING;
		}
		return OPENED;
	}
}
