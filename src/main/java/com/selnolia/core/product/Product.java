package com.selnolia.core.product;

import java.util.Date;
import java.util.List;

/**
 * Product of the catalog, prices in cents; priceDelivery (when above 0) is used by the sources
 * that price delivery.
 */
public class Product extends CatalogItem<ProductVariation> implements Cloneable {

	private static final long serialVersionUID = 1L;

	private String sku;
	private String barcode;
	private int price;
	private int priceDelivery;
	/** sold by weight or fraction */
	private boolean fractional;
	private Integer taxCategoryId;
	/** filled by ProductCache from the category holding the product */
	private Integer categoryId;
	private String categoryName;
	private ProductAvailability availability;
	private List<ProductVariation> items;

	@Override
	public List<ProductVariation> getItems() {
		return items;
	}

	@Override
	public void setItems(List<ProductVariation> items) {
		this.items = items;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPriceDelivery() {
		return priceDelivery;
	}

	public void setPriceDelivery(int priceDelivery) {
		this.priceDelivery = priceDelivery;
	}

	public boolean isFractional() {
		return fractional;
	}

	public void setFractional(boolean fractional) {
		this.fractional = fractional;
	}

	public Integer getTaxCategoryId() {
		return taxCategoryId;
	}

	public void setTaxCategoryId(Integer taxCategoryId) {
		this.taxCategoryId = taxCategoryId;
	}

	/**
	 * 0 when the product is in no category.
	 */
	public Integer getCategoryId() {
		return categoryId == null ? 0 : categoryId;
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

	public ProductAvailability getAvailability() {
		return availability;
	}

	public void setAvailability(ProductAvailability availability) {
		this.availability = availability;
	}

	/**
	 * Available on that day (Calendar.DAY_OF_WEEK) and time; with no availability rules always.
	 */
	public boolean isAvailability(int dayOfWeek, Date now) {
		return availability == null || availability.isAvailability(dayOfWeek, now);
	}

	/**
	 * Shallow copy: the variations list is shared.
	 */
	@Override
	public Product clone() {
		try {
			return (Product) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
