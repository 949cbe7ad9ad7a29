/*
 * Root catalog node whose items are product categories, kept in a plain field behind the
 * overridden accessors.
 */
package com.selnolia.core.product;

import java.util.List;

public class Catalog extends CatalogItem<ProductCategory> {

	private static final long serialVersionUID = 1L;
	private List<ProductCategory> items;

	@Override
	public List<ProductCategory> getItems() {
		return items;
	}

	@Override
	public void setItems(List<ProductCategory> items) {
		this.items = items;
	}
}
