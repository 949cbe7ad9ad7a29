package com.selnolia.core.discount;

import com.selnolia.core.product.ProductCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Discount of the store: a fraction (percent 0.1 = 10%) applied to the items of its categories.
 * DiscountCache adds the fixed choices 0 (remove), -1 (manual) and -2 (promotional code).
 */
public class Discount implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private double percent;
	private List<ProductCategory> categories;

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

	public String getDescription() {
		return name;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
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
	 * The name, as the option lists show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
