package com.selnolia.integrations.order;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Answer of the integration API to a new order: its number and, when issued, the fiscal
 * note (xml in base64, type "NFCE") or the error of its issue.
 */
public class OrderIntegrationResultDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int orderNumber;
	private String invoiceXml;
	private String invoiceType;
	private String invoiceErrorMessage;

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getInvoiceXml() {
		return invoiceXml;
	}

	public void setInvoiceXml(String invoiceXml) {
		this.invoiceXml = invoiceXml;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getInvoiceErrorMessage() {
		return invoiceErrorMessage;
	}

	public void setInvoiceErrorMessage(String invoiceErrorMessage) {
		this.invoiceErrorMessage = invoiceErrorMessage;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
