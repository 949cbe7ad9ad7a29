package com.selnolia.core.loyalty;

import com.google.gson.Gson;

/**
 * Server answer to a points redemption check; message tells why when status is false.
 */
public class LoyaltyPointRedeemValidadeResult {

	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
