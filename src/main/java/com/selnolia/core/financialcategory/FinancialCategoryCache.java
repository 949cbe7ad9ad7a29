/*
 * Keeps a list of financial categories together with a map indexed by id for lookups.
 */
package com.selnolia.core.financialcategory;

import java.util.HashMap;
import java.util.List;

public class FinancialCategoryCache {

	private List<FinancialCategory> categories;
	private HashMap<Integer, FinancialCategory> map;

	public FinancialCategoryCache(List<FinancialCategory> categories){
		// When ids repeat, the map keeps the last category in list order. The map is built only
		// here, so later setCategories calls do not change lookups.
		this.buildMap(categories);
		this.setCategories(categories);
	}

	private void buildMap(List<FinancialCategory> items) {
		this.map = new HashMap<Integer, FinancialCategory>();
		for(FinancialCategory user: items){
			map.put(user.getId(), user);
		}
	}

	/**
	 * Looks up a category by id. A null id returns null without touching the map, and unknown ids
	 * also return null.
	 */
	public FinancialCategory getDeliveryManById(Integer id){
		if(id == null){
			return null;
		}
		return map.get(id);
	}

	public List<FinancialCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<FinancialCategory> categories) {
		this.categories = categories;
	}
}
