/*
 * Serializable holder for a store's NFCe settings: ie, idCity, crt, csc, token,
 * certificateValidity, password, currentNumber, serie, codMod and an additional info message.
 * Accessors set and return values unchanged, and toString renders the whole object as JSON through
 * Gson.
 */
package com.selnolia.nfce4.dto;

import com.google.gson.Gson;

import java.io.Serializable;

public class StoreNFCeDTO implements Serializable {
	
	/**
	 * A long, unlike the int fields, so values beyond the int range fit.
	 */
	private long ie;
	private int idCity;
	private int crt;
	private String csc;
	private int token;
	private String certificateValidity;
	private String password;
	private int currentNumber;
	private String serie;
	private String codMod;
	/**
	 * Starts as an empty string rather than null, unlike every other String field here.
	 */
	private String additionalInfoMessage = "";

	public long getIe() {
		return ie;
	}
	public void setIe(long ie) {
		this.ie = ie;
	}
	public int getIdCity() {
		return idCity;
	}
	public void setIdCity(int idCity) {
		this.idCity = idCity;
	}
	public int getCrt() {
		return crt;
	}
	public void setCrt(int crt) {
		this.crt = crt;
	}
	public String getCsc() {
		return csc;
	}
	public void setCsc(String csc) {
		this.csc = csc;
	}
	public int getToken() {
		return token;
	}
	public void setToken(int token) {
		this.token = token;
	}
	public String getCertificateValidity() {
		return certificateValidity;
	}
	public void setCertificateValidity(String certificateValidity) {
		this.certificateValidity = certificateValidity;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getCurrentNumber() {
		return currentNumber;
	}
	public void setCurrentNumber(int currentNumber) {
		this.currentNumber = currentNumber;
	}
	public String getSerie() {
		return serie;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public String getCodMod() {
		return codMod;
	}
	public void setCodMod(String codMod) {
		this.codMod = codMod;
	}

	/**
	 * Builds a new Gson on each call and writes every non-transient field. Gson's defaults omit
	 * null fields, so unset strings are absent from the output, while additionalInfoMessage shows
	 * as "" unless it was set to null.
	 */
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * @return the additionalInfoMessage
	 */
	public String getAdditionalInfoMessage() {
		return additionalInfoMessage;
	}

	/**
	 * @param additionalInfoMessage the additionalInfoMessage to set
	 */
	public void setAdditionalInfoMessage(String additionalInfoMessage) {
		this.additionalInfoMessage = additionalInfoMessage;
	}
	
}
