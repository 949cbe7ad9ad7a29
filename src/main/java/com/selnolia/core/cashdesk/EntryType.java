/*
 * Enumerates cash desk entry kinds, each with a stored integer code and a Portuguese label that
 * toString returns.
 */
package com.selnolia.core.cashdesk;

public enum EntryType {

	CREDIT(1, "Crédito"),
	DEBIT(2, "Débito"),
	CANCEL(200, "Cancelamento");

	private int value;
	private String description;

	EntryType(int value, String description) {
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
	 * Maps a stored code back to its constant; 0 and any unknown code, such as 3, give null.
	 */
	public static EntryType forValue(int value) {
		if (value != 0) {
			for (EntryType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
		}
		return null;
	}
}
