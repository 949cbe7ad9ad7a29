/*
 * Kind of a store record, table or account (comanda), which Account stores by its number.
 */
package com.selnolia.core.tables;

public enum TableAccountTypeEnum {

	TABLE(1, "Mesa"),
	ACCOUNT(2, "Comanda");

	private int value;
	private String description;

	private TableAccountTypeEnum(int value, String description) {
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
	 * Null for null or an unknown number, so an Account left at 0 is in neither TableAccountCache
	 * list.
	 */
	public static TableAccountTypeEnum forValue(Integer value) {
		if (value != null) {
			for (TableAccountTypeEnum type : values()) {
				if (type.value == value) return type;
			}
		}
		return null;
	}
}
