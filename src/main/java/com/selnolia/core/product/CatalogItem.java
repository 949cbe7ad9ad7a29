package com.selnolia.core.product;

import java.io.Serializable;
import java.util.List;

/**
 * Node of the catalog tree (category, product, variation, option): what the catalog panels show
 * and walk. Each subclass keeps its own children list.
 */
public abstract class CatalogItem<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String image;
	private boolean publishedPDV;

	public abstract List<T> getItems();

	public abstract void setItems(List<T> items);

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

	/**
	 * File name of the image in the image server, null or empty when there is none.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isPublishedPDV() {
		return publishedPDV;
	}

	public void setPublishedPDV(boolean publishedPDV) {
		this.publishedPDV = publishedPDV;
	}

	@Override
	public String toString() {
		return name;
	}
}
