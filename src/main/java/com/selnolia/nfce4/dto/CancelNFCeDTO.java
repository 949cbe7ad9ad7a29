/*
 * Serializable carrier for a cancellation request, pairing a store id with an NFe key and a
 * free-text observation; accessors only, with no checks.
 */
package com.selnolia.nfce4.dto;

import java.io.Serializable;

public class CancelNFCeDTO implements Serializable {

	/**
	 * Stays 0 if never set.
	 */
	private int storeId;
	private String nfeKey;
	private String observation;
	
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getNfeKey() {
		return nfeKey;
	}
	public void setNfeKey(String nfeKey) {
		this.nfeKey = nfeKey;
	}
	public String getObservation() {
		return observation;
	}
	public void setObservation(String observation) {
		this.observation = observation;
	}
}
