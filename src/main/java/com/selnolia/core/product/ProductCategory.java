/*
 * Catalog category holding its own products and nested subcategories, each list created empty on
 * first access.
 */
package com.selnolia.core.product;

import java.util.ArrayList;
import java.util.List;

/**
 * Category of the catalog: its products and its subcategories.
 */
public class ProductCategory extends CatalogItem<Product> implements Cloneable {

	private static final long serialVersionUID = 1L;

	private List<Product> items;
	private List<ProductCategory> categories;

	@Override
	public List<Product> getItems() {
		// Created on first use, so setItems(null) yields a fresh empty list on the next call.
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	@Override
	public void setItems(List<Product> items) {
		this.items = items;
	}

	public List<ProductCategory> getCategories() {
		if (categories == null) {
			categories = new ArrayList<>();
		}
		return categories;
	}

	public void setCategories(List<ProductCategory> categories) {
		this.categories = categories;
	}

	/**
	 * Shallow copy: the product and subcategory lists are shared.
	 */
	@Override
	public ProductCategory clone() {
		try {
			// The class implements Cloneable, so the checked exception is wrapped as
			// IllegalStateException.
			return (ProductCategory) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
