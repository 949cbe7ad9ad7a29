package com.selnolia.core.deliveryman;

import java.io.Serializable;

/**
 * Delivery man of the store, from the store records.
 */
public class DeliveryMan implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public DeliveryMan() {
	}

	public DeliveryMan(int id, String name) {
		this.id = id;
		this.name = name;
	}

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
	 * The name, as the combo boxes and option lists show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
