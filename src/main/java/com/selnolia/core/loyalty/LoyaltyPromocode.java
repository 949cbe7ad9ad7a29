/*
 * Serializable promotional code as returned by the server, with its name, expiry date and two
 * value fields.
 */
package com.selnolia.core.loyalty;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * Promotional code validated by the server: a money value in cents or a percent as a fraction
 * (0.15 = 15%) of the order.
 */
public class LoyaltyPromocode implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private Date expireDate;
	/**
	 * Cents; 0 when the code gives no fixed amount.
	 */
	private int moneyValue;
	/**
	 * Fraction of the order; for example, 0.15 on an order of 4000 cents would be 600 cents. It is
	 * 0 when the code is not a percentage.
	 */
	private double percentValue;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public int getMoneyValue() {
		return moneyValue;
	}

	public void setMoneyValue(int moneyValue) {
		this.moneyValue = moneyValue;
	}

	public double getPercentValue() {
		return percentValue;
	}

	public void setPercentValue(double percentValue) {
		this.percentValue = percentValue;
	}

	@Override
	public String toString() {
		// Gson writes expireDate in its default date format.
		return new Gson().toJson(this);
	}
}
