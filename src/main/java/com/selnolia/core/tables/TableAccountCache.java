package com.selnolia.core.tables;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Tables and accounts (comandas) of the store, as read from the store records, split by type. The
 * lists hold the same Account objects, so a status set on one is seen through every getter.
 */
public class TableAccountCache {

	private List<Account> all;
	private List<Account> tables;
	private List<Account> accounts;

	public TableAccountCache(List<Account> all) {
		this.all = all != null ? all : new ArrayList<Account>();
		this.tables = new ArrayList<>();
		this.accounts = new ArrayList<>();
		for (Account account : this.all) {
			if (account.getType() == TableAccountTypeEnum.TABLE)
				tables.add(account);
			else if (account.getType() == TableAccountTypeEnum.ACCOUNT)
				accounts.add(account);
		}
	}

	/**
	 * Null when the id is null or unknown.
	 */
	public Account getById(Integer id) {
		if (id == null)
			return null;
		for (Account account : all) {
			if (Objects.equals(id, account.getId()))
				return account;
		}
		return null;
	}

	public List<Account> getTables() {
		return tables;
	}

	public List<Account> getAccounts() {
		return accounts;
	}
}
