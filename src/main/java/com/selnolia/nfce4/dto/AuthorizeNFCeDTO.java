/*
 * Serializable carrier for an NFCe authorization request: store CNPJ, NFCe number, key, the desenv
 * flag and the XML text, with plain accessors and no validation.
 */
package com.selnolia.nfce4.dto;

import java.io.Serializable;

public class AuthorizeNFCeDTO implements Serializable {
	
	private String cnpj;
	/**
	 * Held as an int here, whereas NFCeXmlDTO keeps its number as a String.
	 */
	private int number;
	private String nfceKey;
	private boolean desenv;
	private String xml;
	
	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public boolean isDesenv() {
		return desenv;
	}
	public void setDesenv(boolean desenv) {
		this.desenv = desenv;
	}
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
	public String getNfceKey() {
		return nfceKey;
	}
	public void setNfceKey(String nfceKey) {
		this.nfceKey = nfceKey;
	}
}
