package com.selnolia.core.tables;

import java.io.Serializable;

/**
 * Preview text of a table or account and its total, for the waiters' devices and integrations.
 */
public class AccountResumeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resumeAccount;
	private int total;

	public String getResumeAccount() {
		return resumeAccount;
	}

	public void setResumeAccount(String resumeAccount) {
		this.resumeAccount = resumeAccount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
