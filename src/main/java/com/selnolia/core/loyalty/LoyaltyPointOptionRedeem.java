/*
 * Serializable description of one redemption choice. It holds the cost in points, the discount or
 * product it grants, an image reference and a per-option flag for whether it can be taken.
 */
package com.selnolia.core.loyalty;

import java.io.Serializable;

/**
 * A way to spend loyalty points: a discount value in cents or a product (productId > 0).
 */
public class LoyaltyPointOptionRedeem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer, so an option can arrive without an id.
	 */
	private Integer id;
	private String name;
	private int pointsToRedeem;
	private int discountValue;
	/**
	 * 0 means no product, in which case discountValue is the benefit; a product option has an id
	 * above 0.
	 */
	private int productId;
	private String productImage;
	/**
	 * Set for each option, separately from the customer-level canRedeem in LoyaltyPointCustomer.
	 */
	private boolean canRedeem;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPointsToRedeem() {
		return pointsToRedeem;
	}

	public void setPointsToRedeem(int pointsToRedeem) {
		this.pointsToRedeem = pointsToRedeem;
	}

	public int getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(int discountValue) {
		this.discountValue = discountValue;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public boolean isCanRedeem() {
		return canRedeem;
	}

	public void setCanRedeem(boolean canRedeem) {
		this.canRedeem = canRedeem;
	}
}
