package com.selnolia.core.employees;

import java.io.Serializable;

/**
 * Employee of the store, from the store records (expense receivers).
 */
public class Employee implements Serializable {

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
