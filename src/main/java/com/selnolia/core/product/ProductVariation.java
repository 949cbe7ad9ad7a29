package com.selnolia.core.product;

import java.util.List;

/**
 * Variation of a product (size, flavours, extras): how many options may be chosen (min, max),
 * its VariationType value and its options.
 */
public class ProductVariation extends CatalogItem<ProductVariationOption> {

	private static final long serialVersionUID = 1L;

	private int min;
	private int max;
	private int position;
	/** VariationType value */
	private int type;
	private List<ProductVariationOption> items;

	@Override
	public List<ProductVariationOption> getItems() {
		return items;
	}

	@Override
	public void setItems(List<ProductVariationOption> items) {
		this.items = items;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
