/*
 * Holds one expense record: category, description, integer value, note, related provider, delivery
 * man or employee, date, receipt, store, creating user and an optional withdrawal. It converts
 * from and to ExpenseDTO for the web client, and its toString renders the whole object as JSON
 * with Gson.
 */
package com.selnolia.core.expenses;

import com.google.gson.Gson;
import com.selnolia.core.sync.dtos.ExpenseDTO;
import com.selnolia.core.withdrawal.Withdrawal;

import java.util.Date;

public class Expense {

	private Integer id;
	private int financialCategoryId;
	private String description;
	/**
	 * Amount kept as an int and copied unchanged to and from the DTO.
	 */
	private int value;
	private String obs;
	private Integer providerId;
	private Integer deliveryManId;
	private Integer employeeId;
	private Date expenseDate;
	private String receipt;
	private Integer storeId;
	private Integer userCreatedId;
	/**
	 * When true, ExpenseController records a cash-desk debit using the withdrawal below after the
	 * server confirms the expense.
	 */
	private boolean isWithdrawal;
	private Withdrawal withdrawal;

	public Expense() {

	}

	/**
	 * Copies id, category, description, people, note, value, date and receipt, which is read from
	 * getReceptor. Store, creating user and both withdrawal fields keep their defaults, so
	 * isWithdrawal starts false.
	 */
	public Expense(ExpenseDTO dto) {
		this.id = dto.getId();
		this.financialCategoryId = dto.getFinancialCategoryId();
		this.description=dto.getDescription();
		this.deliveryManId=dto.getDeliveryManId();
		this.providerId=dto.getProviderId();
		this.employeeId=dto.getEmployeeId();
		this.obs=dto.getObs();
		this.value=dto.getValue();
		this.expenseDate=dto.getExpenseDate();
		this.receipt=dto.getReceptor();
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

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}



	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public Integer getProviderId() {
		return providerId;
	}

	public void setProviderId(Integer providerId) {
		this.providerId = providerId;
	}


	public Integer getDeliveryManId() {
		return deliveryManId;
	}

	public void setDeliveryManId(Integer deliveryManId) {
		this.deliveryManId = deliveryManId;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}



	public boolean isWithdrawal() {
		return isWithdrawal;
	}

	public void setWithdrawal(boolean isWithdrawal) {
		this.isWithdrawal = isWithdrawal;
	}

	public Withdrawal getWithdrawalType() {
		return withdrawal;
	}

	public void setWithdrawalType(Withdrawal withdrawal) {
		this.withdrawal = withdrawal;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * Builds the DTO sent when confirming an expense. Status carries the withdrawal flag as 1 when
	 * set and 0 otherwise, and id and receipt are not set here.
	 */
	public ExpenseDTO toDTO() {
		ExpenseDTO dto  = new ExpenseDTO();
		dto.setUserCreatedId(this.getUserCreatedId());
		dto.setExpenseDate(this.getExpenseDate());
		dto.setDeliveryManId(this.getDeliveryManId());
		dto.setProviderId(this.getProviderId());
		dto.setDescription(this.getDescription());
		dto.setEmployeeId(this.getEmployeeId());
		dto.setFinancialCategoryId(this.getFinancialCategoryId());
		dto.setObs(this.getObs());
		dto.setValue(this.getValue());
		dto.setStoreId(this.getStoreId());
		dto.setStatus(this.isWithdrawal? 1:0);

		return dto;
	}

	public Date getExpenseDate() {
		return expenseDate;
	}

	public void setExpenseDate(Date expenseDate) {
		this.expenseDate = expenseDate;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public Integer getUserCreatedId() {
		return userCreatedId;
	}

	public void setUserCreatedId(Integer userCreatedId) {
		this.userCreatedId = userCreatedId;
	}

}
