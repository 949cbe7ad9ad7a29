/*
 * Payload that NFCeUploaderTask passes to the web client's uploadNFCeXML: the file's XML text,
 * identifiers parsed from the file name, the store CNPJ, cancel, inut and desenv flags, and the
 * upload month.
 */
package com.selnolia.nfce4.dto;

import java.io.Serializable;

/**
 * Estrutura para upload de xml de NFCe do PDV para o servidor.
 */
public class NFCeXmlDTO implements Serializable {
	
	/**
	 * Exposed through getXml and setXml, but Java serialization and field-based serializers see it
	 * under the name xmlProc.
	 */
	private String xmlProc;
	private String cnpj;
	private String nfceKey;
	private String number;
	private String protocolNumber;
	/**
	 * Without a setter call, cancel, inut and desenv go out as false and month as null; the
	 * uploader's inut path never calls setCancel, so cancel stays false there.
	 */
	private boolean cancel = false;
	private boolean inut = false;
	private boolean desenv = false;
	private String month = null;
	
	/**
	 * The XML is the only constructor argument; every other field is filled by setters afterwards.
	 */
	public NFCeXmlDTO(String xml) {
		xmlProc = xml;
	}

	public String getXml() {
		return xmlProc;
	}
	public void setXml(String xml) {
		this.xmlProc = xml;
	}
	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public String getNfceKey() {
		return nfceKey;
	}
	public void setNfceKey(String nfceKey) {
		this.nfceKey = nfceKey;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getProtocolNumber() {
		return protocolNumber;
	}
	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}

	public boolean isDesenv() {
		return desenv;
	}

	public void setDesenv(boolean desenv) {
		this.desenv = desenv;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public boolean isInut() {
		return inut;
	}

	public void setInut(boolean inut) {
		this.inut = inut;
	}
	
}
