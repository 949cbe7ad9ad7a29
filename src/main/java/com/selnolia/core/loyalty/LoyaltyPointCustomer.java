/*
 * Serializable snapshot of a customer's loyalty balance. It holds the program switch, whether
 * redeeming is allowed, the point total and the list of redemption options.
 */
package com.selnolia.core.loyalty;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Loyalty points of a customer and the ways to spend them, from the server.
 */
public class LoyaltyPointCustomer implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the store has the loyalty program on */
	private boolean status;
	/**
	 * Customer-level flag; each LoyaltyPointOptionRedeem also has its own canRedeem.
	 */
	private boolean canRedeem;
	private int totalPoints;
	private List<LoyaltyPointOptionRedeem> options;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isCanRedeem() {
		return canRedeem;
	}

	public void setCanRedeem(boolean canRedeem) {
		this.canRedeem = canRedeem;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	/**
	 * Never returns null. A missing list becomes an empty one that is kept, so anything added to
	 * it changes this object.
	 */
	public List<LoyaltyPointOptionRedeem> getOptions() {
		if (options == null) {
			options = new ArrayList<>();
		}
		return options;
	}

	public void setOptions(List<LoyaltyPointOptionRedeem> options) {
		this.options = options;
	}

	@Override
	public String toString() {
		// The Gson output includes every option in the list.
		return new Gson().toJson(this);
	}
}
