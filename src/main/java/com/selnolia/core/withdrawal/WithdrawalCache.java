/*
 * Holds a list of Withdrawal objects given at construction, and keeps the reference it receives
 * rather than a copy.
 */
package com.selnolia.core.withdrawal;

import java.util.List;

public class WithdrawalCache {
	
	private List<Withdrawal> whitdrawals;
	
	public WithdrawalCache(List<Withdrawal> whitdrawals) {
		setWhitdrawals(whitdrawals);
	}
	
	public List<Withdrawal> getWhitdrawals() {
		return whitdrawals;
	}
	
	public void setWhitdrawals(List<Withdrawal> whitdrawals) {
		this.whitdrawals = whitdrawals;
	}
	
}
