/*
 * Holds one store expense as plain fields. These are a financial category, description, three
 * optional receiver ids, free-text receiver and notes, an amount, a date, the creating user, the
 * store and a status code. toString renders it as JSON.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * Expense of the store as the backend keeps it; status 1 when paid with a cash withdrawal.
 */
public class ExpenseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is an Integer, so it stays null until set, unlike the int fields here, which default to
	 * 0.
	 */
	private Integer id;
	/**
	 * financialCategoryId is a primitive int, so an expense built without a category carries 0
	 * rather than null.
	 */
	private int financialCategoryId;
	private String description;
	/**
	 * deliveryManId, providerId and employeeId are each nullable. Nothing in this class requires
	 * exactly one of them, so any mix may be set or all may be null.
	 */
	private Integer deliveryManId;
	private Integer providerId;
	private Integer employeeId;
	/**
	 * receptor is free text held apart from the three receiver ids. It is not filled from them
	 * here.
	 */
	private String receptor;
	private String obs;
	private int value;
	/**
	 * expenseDate is a mutable java.util.Date. The getter returns the stored object, so changing
	 * it changes this expense.
	 */
	private Date expenseDate;
	private Integer userCreatedId;
	private Integer storeId;
	/**
	 * status is a primitive int, so it reads 0 unless set.
	 */
	private int status;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getFinancialCategoryId() {
		return financialCategoryId;
	}

	public void setFinancialCategoryId(int financialCategoryId) {
		this.financialCategoryId = financialCategoryId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDeliveryManId() {
		return deliveryManId;
	}

	public void setDeliveryManId(Integer deliveryManId) {
		this.deliveryManId = deliveryManId;
	}

	public Integer getProviderId() {
		return providerId;
	}

	public void setProviderId(Integer providerId) {
		this.providerId = providerId;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	public String getReceptor() {
		return receptor;
	}

	public void setReceptor(String receptor) {
		this.receptor = receptor;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public Date getExpenseDate() {
		return expenseDate;
	}

	public void setExpenseDate(Date expenseDate) {
		this.expenseDate = expenseDate;
	}

	public Integer getUserCreatedId() {
		return userCreatedId;
	}

	public void setUserCreatedId(Integer userCreatedId) {
		this.userCreatedId = userCreatedId;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
