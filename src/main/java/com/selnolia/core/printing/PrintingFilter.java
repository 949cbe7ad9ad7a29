/*
 * Holds a named print filter for one store: a list of products excluded from printing and a list
 * of categories allowed to print, with lookups by id over those lists. Both list getters replace a
 * null field with an empty ArrayList on first access, so the lookup methods never work on a null
 * list.
 */
package com.selnolia.core.printing;

import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintingFilter implements Serializable {

	private int id;
	private String name;
	private List<Product> productsNotPrint;
	private List<ProductCategory> categoriesToPrint;
	private int filterStoreId; 
	
	public int getId() {
		return id;
	}
	
	/**
	 * Returns the first category in categoriesToPrint whose id equals categoryId, or null when
	 * none matches; a null categoryId throws NullPointerException once the list holds an element,
	 * because it is unboxed inside the filter.
	 */
	public ProductCategory getCategoryId(Integer categoryId ) {
		return getCategoriesToPrint().stream().filter(u -> u.getId() == categoryId.intValue() ).findFirst().orElse(null);
	}
	
	/**
	 * True when no product in productsNotPrint has the given id, so an empty or unset exclusion
	 * list lets every product print; with excluded ids 5 and 9, id 9 gives false and id 7 gives
	 * true.
	 */
	public boolean isCanPrintProduct(Integer productId) {
		Product p = getProductsNotPrint().stream().filter(u -> u.getId()  == productId.intValue()).findFirst().orElse(null);
		if (p == null) {
			return true;	
		}
		return false;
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
	/**
	 * A null field is replaced by an empty list that is kept, so callers can add to the returned
	 * list directly.
	 */
	public List<Product> getProductsNotPrint() {
		if (productsNotPrint == null) {
			productsNotPrint = new ArrayList<>();
		}
		return productsNotPrint;
	}
	public void setProductsNotPrint(List<Product> productsNotPrint) {
		this.productsNotPrint = productsNotPrint;
	}
	public List<ProductCategory> getCategoriesToPrint() {
		if (categoriesToPrint == null) {
			categoriesToPrint = new ArrayList<>();
		}
		return categoriesToPrint;
	}
	public void setCategoriesToPrint(List<ProductCategory> categoriesToPrint) {
		this.categoriesToPrint = categoriesToPrint;
	}
	
	@Override
	public String toString() {
		return this.name +" filterStoreId: "+filterStoreId;
	}

	public int getFilterStoreId() {
		return filterStoreId;
	}
	public void setFilterStoreId(int filterStoreId) {
		this.filterStoreId = filterStoreId;
	}
}
