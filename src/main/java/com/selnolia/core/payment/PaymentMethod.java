/*
 * Describes one payment method: its ids, key, display name, group, fiscal code, type, and flags
 * telling which channels publish it and whether it is TEF or PIX. Natural ordering compares fiscal
 * codes while toString shows the name, so sorted collections follow fiscal code and displayed text
 * is the name.
 */
package com.selnolia.core.payment;

import java.io.Serializable;

public class PaymentMethod implements Serializable,Comparable<PaymentMethod>{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Same value as the cash entry listed for the type field.
	 */
	public static final int DINHEIRO=1;
	

	private int    id;
	private String methodKey;
	private String name;
	private int    groupId;
	//indica o cod para fiscalização
	private int fiscalCode;
	
	/*
	 * 1-Dinheiro,2-Cheque,3-Cartao de Credito,4-Cartao de Debito,5-Crediario/Convenio
	 */
	private int    type;
	
	/**
	 * Read by PaymentCache and PaymentSearcher to keep only methods offered at the point of sale.
	 */
	private boolean publishedPDV;
	
	private boolean publishedWhats;
	
	private boolean publishedApp;
	
	private boolean tef;
	
	private boolean pix;
	
	
	public boolean isPublishedWhats() {
		return publishedWhats;
	}

	public void setPublishedWhats(boolean publishedWhats) {
		this.publishedWhats = publishedWhats;
	}

	public boolean isPublishedApp() {
		return publishedApp;
	}
	
	

	public boolean isPublishedPDV() {
		return publishedPDV;
	}

	public void setPublishedApp(boolean publishedApp) {
		this.publishedApp = publishedApp;
	}

	public void setPublishedPDV(boolean publishedPDV) {
		this.publishedPDV = publishedPDV;
	}

	public int getFiscalCode() {
		return fiscalCode;
	}

	public void setFiscalCode(int fiscalCode) {
		this.fiscalCode = fiscalCode;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(PaymentMethod o) {
		// Ascending by fiscal code: codes 1 and 3 give 1 - 3 = -2, so the method with code 1 sorts
		// first; equal codes compare as 0 even when other fields differ.
		return this.fiscalCode-o.fiscalCode;
	}

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isTef() {
		return tef;
	}

	public void setTef(boolean tef) {
		this.tef = tef;
	}

	public boolean isPix() {
		return pix;
	}

	public void setPix(boolean pix) {
		this.pix = pix;
	}

	
	
	
	
	

}
