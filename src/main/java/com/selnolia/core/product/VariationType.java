/*
 * Variation kinds with a numeric code and display label; toString yields the label.
 */
package com.selnolia.core.product;

public enum VariationType {

	NORMAL(1, "Normal"),
	FLAVOR(2, "Sabor");

	private int value;
	private String description;

	VariationType(int value, String description) {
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
	 * Linear search by code; a null or unmatched code returns null.
	 */
	public static VariationType forValue(Integer c) {
		if (c != null) {
			for (VariationType type : VariationType.values()) {
				if (type.value == c) {
					return type;
				}
			}
		}
		return null;
	}
}
