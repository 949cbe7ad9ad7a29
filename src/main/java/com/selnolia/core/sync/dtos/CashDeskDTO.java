/*
 * Mutable, serializable bean for one cash desk session: its identifiers, the user and terminal,
 * open and close times, balances, running totals, printed text and a list of entry records. Each
 * field is read and written only through its own getter and setter pair, with no checks, defaults
 * beyond Java's, or derived values, so unset numbers read 0 and unset references read null.
 */
package com.selnolia.core.sync.dtos;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CashDeskDTO implements Serializable{
	
	/**
	 * Fixed explicitly so Java serialization does not compute an id from the class shape; changing
	 * it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String uuid;
	private int workShiftId;
	/**
	 * The Date objects are kept and returned as the same instances, so mutating a returned date
	 * changes this object too; closedAt stays null until set.
	 */
	private Date openedAt;
	private int userId;
	private int startBalance;
	private Date closedAt;
	/**
	 * The only amount held as double, while startBalance and every total are int, so code
	 * combining them must convert between the two types.
	 */
	private double finalBalance;
	private String terminalId;
	private int totalWithDrawal;
	private int totalDeposit;
	private int totalSalesUser;
	private int totalSalesSystem;	
	private int totalSalesCancelation;
	private int totalSalesCancelationNumber;
	private int totalService;
	private String textPrinted;
	private int totalMoneySales;
	
	/**
	 * setEntries keeps the caller's list itself and getEntries returns that same list, so changes
	 * made through either side are shared; it is null until set.
	 */
	private List<CashDeskEntryDTO> entries;
	
	public int getTotalWithDrawal() {
		return totalWithDrawal;
	}
	public void setTotalWithDrawal(int totalWithDrawal) {
		this.totalWithDrawal = totalWithDrawal;
	}
	public int getTotalDeposit() {
		return totalDeposit;
	}
	public void setTotalDeposit(int totalDeposit) {
		this.totalDeposit = totalDeposit;
	}
	public int getTotalSalesUser() {
		return totalSalesUser;
	}
	public void setTotalSalesUser(int totalSalesUser) {
		this.totalSalesUser = totalSalesUser;
	}
	public int getTotalSalesSystem() {
		return totalSalesSystem;
	}
	public void setTotalSalesSystem(int totalSalesSystem) {
		this.totalSalesSystem = totalSalesSystem;
	}
	public int getTotalSalesCancelation() {
		return totalSalesCancelation;
	}
	public void setTotalSalesCancelation(int totalSalesCancelation) {
		this.totalSalesCancelation = totalSalesCancelation;
	}
	public int getTotalSalesCancelationNumber() {
		return totalSalesCancelationNumber;
	}
	public void setTotalSalesCancelationNumber(int totalSalesCancelationNumber) {
		this.totalSalesCancelationNumber = totalSalesCancelationNumber;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getWorkShiftId() {
		return workShiftId;
	}
	public void setWorkShiftId(int workShiftId) {
		this.workShiftId = workShiftId;
	}
	public Date getOpenedAt() {
		return openedAt;
	}
	public void setOpenedAt(Date openedAt) {
		this.openedAt = openedAt;
	}
	public int getStartBalance() {
		return startBalance;
	}
	public void setStartBalance(int startBalance) {
		this.startBalance = startBalance;
	}
	public Date getClosedAt() {
		return closedAt;
	}
	public void setClosedAt(Date closedAt) {
		this.closedAt = closedAt;
	}
	public double getFinalBalance() {
		return finalBalance;
	}
	public void setFinalBalance(double finalBalance) {
		this.finalBalance = finalBalance;
	}
	public List<CashDeskEntryDTO> getEntries() {
		return entries;
	}
	public void setEntries(List<CashDeskEntryDTO> entries) {
		this.entries = entries;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getTextPrinted() {
		return textPrinted;
	}
	public void setTextPrinted(String textPrinted) {
		this.textPrinted = textPrinted;
	}
	public int getTotalService() {
		return totalService;
	}
	public void setTotalService(int totalService) {
		this.totalService = totalService;
	}
	public int getTotalMoneySales() {
		return totalMoneySales;
	}
	public void setTotalMoneySales(int totalMoneySales) {
		this.totalMoneySales = totalMoneySales;
	}
	
	

}
