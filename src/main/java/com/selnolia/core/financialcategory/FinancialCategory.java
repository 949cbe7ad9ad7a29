package com.selnolia.core.financialcategory;

import java.io.Serializable;

/**
 * Financial category of the expenses, from the store records.
 */
public class FinancialCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name, as the combo boxes show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
