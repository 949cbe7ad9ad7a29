/*
 * Serializable wrapper pairing a list of product categories with an updated flag and a published
 * version number.
 */
package com.selnolia.core.sync.dtos;

import com.selnolia.core.product.ProductCategory;

import java.io.Serializable;
import java.util.List;

public class CatalogDTO implements Serializable{

	/**
	 * A new instance starts as not updated at version 1 with a null catalog, so a receiver sees
	 * those values whenever the sender leaves them unset.
	 */
	private boolean updated = false;
	private int publishedVersion = 1;
	private List<ProductCategory> catalog;
	
	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public int getPublishedVersion() {
		return publishedVersion;
	}

	public void setPublishedVersion(int publishedVersion) {
		this.publishedVersion = publishedVersion;
	}

	public List<ProductCategory> getCatalog() {
		return catalog;
	}

	public void setCatalog(List<ProductCategory> categories) {
		this.catalog = categories;
	}
}
