/*
 * Order item as exchanged with the backend, a plain data holder whose only behaviour is a JSON
 * dump in toString. Each item carries its product as an OrderProductDTO and may hold further
 * OrderItemDTO entries in subItems, so one item can form a small tree. Primitive fields read 0
 * when absent from the JSON, while the boxed ones stay null.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Item of an OrderDTO; sub-items (variations) one level deep.
 */
public class OrderItemDTO implements Serializable {

	/**
	 * Fixed so Java-serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private OrderProductDTO product;
	private String uuid;
	private int sequence;
	/**
	 * A double, so fractional quantities are possible, while every money field here is an int.
	 */
	private double quantity;
	private int price;
	private int subTotal;
	private int discount;
	private int total;
	private String observation;
	/**
	 * Boxed like parentId, userCreatedId and categoryId, so "not set" is null instead of 0.
	 */
	private Integer status;
	private Integer parentId;
	private int type;
	private Integer userCreatedId;
	private Integer categoryId;
	private String categoryName;
	/**
	 * Same type as this class, so each sub-item can hold its own sub-items; no code here stops
	 * deeper nesting. It is null when not set, so callers must check before iterating.
	 */
	private List<OrderItemDTO> subItems;

	public OrderProductDTO getProduct() {
		return product;
	}

	public void setProduct(OrderProductDTO product) {
		this.product = product;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(int subTotal) {
		this.subTotal = subTotal;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getUserCreatedId() {
		return userCreatedId;
	}

	public void setUserCreatedId(Integer userCreatedId) {
		this.userCreatedId = userCreatedId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<OrderItemDTO> getSubItems() {
		return subItems;
	}

	public void setSubItems(List<OrderItemDTO> subItems) {
		this.subItems = subItems;
	}

	@Override
	public String toString() {
		// A new Gson for each call writes every field, including product and subItems recursively.
		// Default Gson leaves null fields out of the output.
		return new Gson().toJson(this);
	}
}
