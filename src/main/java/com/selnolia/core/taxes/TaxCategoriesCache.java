package com.selnolia.core.taxes;

import java.util.List;
import java.util.Objects;

/**
 * Tax categories of the store (fiscal data of the products), as read from the store records.
 */
public class TaxCategoriesCache {

	private List<TaxCategory> categories;

	public TaxCategoriesCache(List<TaxCategory> categories) {
		this.categories = categories;
	}

	public List<TaxCategory> getCategories() {
		return categories;
	}

	/**
	 * Null when the id is null or no category has it; the NFC-e builders report that themselves.
	 */
	public TaxCategory getTaxCategoryById(Integer id) {
		if (id == null || categories == null)
			return null;
		for (TaxCategory category : categories) {
			if (Objects.equals(id, category.getId()))
				return category;
		}
		return null;
	}
}
