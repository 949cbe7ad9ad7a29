/*
 * Delivery type filter choices, each with a numeric code and a Portuguese label that toString
 * returns; ALL uses -1.
 */
package com.selnolia.core.order;

public enum OrderDeliveryTypeEnum {
	ALL(-1, "Todos"),
	DELIVERY(1, "Delivery"),
	TAKE_AWAY(0, "Retirada");
	
	
	private int value;
	private String description;

	OrderDeliveryTypeEnum(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		return description;
	}
	
	/**
	 * Null or an unknown code gives null; e.g. 0 gives TAKE_AWAY.
	 */
	public static OrderDeliveryTypeEnum forValue(Integer value) {
		if ( value != null ) {
			for (OrderDeliveryTypeEnum d : OrderDeliveryTypeEnum.values()) {
				if ( d.value == value) {
					return d;
				}
			}			
		}
		return null;
	}

	
	
	
}
