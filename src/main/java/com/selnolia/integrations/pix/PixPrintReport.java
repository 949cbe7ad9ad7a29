package com.selnolia.integrations.pix;

import com.selnolia.core.store.Store;
import com.selnolia.core.utils.GsonFactory;

/**
 * What the Pix QR print needs: the payload, the store and the amount in cents.
 */
public class PixPrintReport {

	private String payload;
	private Store store;
	private int value;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * The JSON of this report: a client relays it to the server, and PrintingPixImp reads it back
	 * with GsonFactory.createGson().
	 */
	@Override
	public String toString() {
		return GsonFactory.createGson().toJson(this);
	}
}
