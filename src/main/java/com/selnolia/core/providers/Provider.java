package com.selnolia.core.providers;

import java.io.Serializable;

/**
 * Supplier of the store, from the store records (expense receivers).
 */
public class Provider implements Serializable {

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
