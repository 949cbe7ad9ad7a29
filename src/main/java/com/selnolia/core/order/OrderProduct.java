package com.selnolia.core.order;

import com.selnolia.core.product.Product;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Copy of the catalog product kept in the order item (columns of order_item), so later catalog
 * changes do not change sold items.
 */
@Embeddable
public class OrderProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "productId")
	private int id;

	@Column(name = "productName")
	private String name;

	@Column(name = "productSku")
	private String sku;

	@Column(name = "productPrice")
	private int price;

	@Column(name = "productFractional")
	private boolean fractional;

	public OrderProduct() {
	}

	public OrderProduct(Product product) {
		this.id = product.getId();
		this.name = product.getName();
		this.sku = product.getSku();
		this.price = product.getPrice();
		this.fractional = product.isFractional();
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

	/**
	 * Sold by weight or fraction, so the quantity may come from the scale.
	 */
	public boolean isFractional() {
		return fractional;
	}

	public void setFractional(boolean fractional) {
		this.fractional = fractional;
	}
}
