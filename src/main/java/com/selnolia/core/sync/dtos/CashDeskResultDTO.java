/*
 * Carries one cash desk id and renders itself as JSON through Gson in toString.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

public class CashDeskResultDTO {

	private int cashDeskId;
	
	@Override
	public String toString() {
		return  new Gson().toJson(this);
	}
	public int getCashDeskId() {
		return cashDeskId;
	}
	public void setCashDeskId(int cashDeskId) {
		this.cashDeskId = cashDeskId;
	}
}
