/*
 * Product reference inside an OrderItemDTO: id, name, sku, price and type. It is a plain holder,
 * with toString giving the JSON form.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Product of an OrderItemDTO; type is the item type (VariationType value).
 */
public class OrderProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String sku;
	private int price;
	/**
	 * An int, so a missing value in the JSON reads 0.
	 */
	private int type;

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

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// New Gson each call; used for logging and display of the whole object.
		return new Gson().toJson(this);
	}
}
