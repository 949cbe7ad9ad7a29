/*
 * Enumerates cash desk operation kinds, each with an integer code and a Portuguese label that
 * toString returns.
 */
package com.selnolia.core.cashdesk;

public enum OperationType {

	/**
	 * Codes run from 1 to 7 and are what getValue returns, so changing one changes which constant
	 * forValue maps a stored number to.
	 */
	SALE(1, "Venda"),
	SALE_CANCELLATION(2, "Cancelamento de venda"), 
	CHANGE(3, "Troco"),
	DEPOSIT(4, "Depósito avulso"),
	WITHDRAWAL(5, "Sangria (Retirada)"),
	CHANGE_CANCELLATION(6, "Cancelamento de troco"),
	SERVICE_TAX(7, "Taxa de serviço");

	private int value;
	private String description;

	OperationType(int value, String description) {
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
	 * Scans the constants in order; forValue(5) gives WITHDRAWAL, while 0 or 8 give null.
	 */
	public static OperationType forValue(int value) {
		if (value != 0) {
			for (OperationType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
		}
		return null;
	}
}
