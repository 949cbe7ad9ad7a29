package com.selnolia.core.withdrawal;

import java.io.Serializable;

/**
 * Reason of a cash withdrawal, from the store records.
 */
public class Withdrawal implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The description, as the combo boxes show it.
	 */
	@Override
	public String toString() {
		return description;
	}
}
