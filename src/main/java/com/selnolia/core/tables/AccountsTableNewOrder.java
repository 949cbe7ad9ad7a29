package com.selnolia.core.tables;

import java.util.List;

/**
 * Tables and the closed accounts offered when launching a new table order.
 */
public class AccountsTableNewOrder {

	private List<Account> accountsTable;
	private List<Account> accountsClosed;

	public AccountsTableNewOrder(List<Account> accountsTable, List<Account> accountsClosed) {
		this.accountsTable = accountsTable;
		this.accountsClosed = accountsClosed;
	}

	public List<Account> getAccountsTable() {
		return accountsTable;
	}

	public List<Account> getAccountsClosed() {
		return accountsClosed;
	}
}
