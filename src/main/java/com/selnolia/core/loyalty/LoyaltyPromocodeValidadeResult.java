/*
 * Carries a promocode validation reply: a message for the user, a status flag and the promocode.
 * LoyaltyControler forwards msg and the whole object to its listener, and toString renders it as
 * JSON.
 */
package com.selnolia.core.loyalty;

import com.google.gson.Gson;

/**
 * Retorno do webservice do promocode. validação
 */
public class LoyaltyPromocodeValidadeResult {

	private String msg;
	private boolean status;
	private LoyaltyPromocode promocode;
	
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public LoyaltyPromocode getPromocode() {
		return promocode;
	}
	public void setPromocode(LoyaltyPromocode promocode) {
		this.promocode = promocode;
	}
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
	
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
