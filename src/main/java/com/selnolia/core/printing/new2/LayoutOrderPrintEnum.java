/*
 * Lists the print copy layouts, each with a numeric code, a Portuguese label that toString
 * returns, and a showInConfigs flag that every constant sets to true.
 */
package com.selnolia.core.printing.new2;

public enum LayoutOrderPrintEnum {
	ORDER_PRODUCTION(1, "Via de produção", true),
	ORDER_CLIENT(2, "Via do cliente, da NFC-e e de caixa e turno", true),
	ACCOUNT_PREVIEW(3, "Via de Resumo de Conta", true),
	NFCE(4, "Via da NFC-e", true),
	CASHDESK(5, "Vias de caixa, turno e sangria", true),
	ORDER_CLIENT_ONLY(6, "Via do cliente", true),
	ORDER_ITEM_TICKETS(7, "Via produtos tickets", true);
	
	private int value;
	private String description;
	private boolean showInConfigs;
	
	private LayoutOrderPrintEnum(int value, String description, boolean showInConfigs) {
		this.value = value;
		this.description = description;
		setShowInConfigs(showInConfigs);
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
	 * Finds a constant by numeric code with a linear scan; null, or an unknown code such as 8,
	 * returns null. The comparison unboxes the argument, so codes 1 to 7 match by value.
	 */
	public static LayoutOrderPrintEnum forValue(Integer value) {
		if (value == null) {
			return null;
		}
		for (LayoutOrderPrintEnum layout : LayoutOrderPrintEnum.values()) {
			if (layout.value == value) {
				return layout;				
			}
		}
		return null;
	}

	public boolean isShowInConfigs() {
		return showInConfigs;
	}

	/**
	 * Enum constants are shared single instances, so changing this flag affects every user of that
	 * constant for the rest of the run.
	 */
	public void setShowInConfigs(boolean showInConfigs) {
		this.showInConfigs = showInConfigs;
	}
}
