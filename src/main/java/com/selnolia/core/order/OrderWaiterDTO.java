/*
 * Carries a waiter device's request to add items to a table or account. It holds the target ids
 * and their display names, the items, an optional observation and a print flag. It is a plain
 * serializable bean, and the item list is created lazily so it is never null when read.
 */
package com.selnolia.core.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Items a waiter's device launches on a table or account (server/waiters, addItems).
 */
public class OrderWaiterDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer tableId;
	private Integer accountId;
	/** names shown in the log */
	private String table;
	private String account;
	private Integer statusUserId;
	private String observation;
	/** print the production ticket after saving */
	private boolean print;
	private List<OrderItem> items;

	public Integer getTableId() {
		return tableId;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Integer getStatusUserId() {
		return statusUserId;
	}

	public void setStatusUserId(Integer statusUserId) {
		this.statusUserId = statusUserId;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	public List<OrderItem> getItems() {
		// Creates and keeps an empty list on first access, so callers can iterate over it or add
		// to it without a null check, and items they add persist.
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	public void setItems(List<OrderItem> items) {
		// Null may be stored here. The next getItems call then replaces it with a fresh empty
		// list.
		this.items = items;
	}
}
