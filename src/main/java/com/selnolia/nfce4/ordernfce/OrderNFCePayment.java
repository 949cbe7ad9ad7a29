package com.selnolia.nfce4.ordernfce;

/**
 * One NFC-e payment. type is 0 cash, 1 debit, 2 credit, 3 other; the value is boxed because
 * callers read it both as Double and through unboxing.
 */
public class OrderNFCePayment {
	private int type;
	private int fiscalCode;
	private String name;
	private double change;
	private Double value = 0.0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFiscalCode() {
		return fiscalCode;
	}

	public void setFiscalCode(int fiscalCode) {
		this.fiscalCode = fiscalCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getChange() {
		return change;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
