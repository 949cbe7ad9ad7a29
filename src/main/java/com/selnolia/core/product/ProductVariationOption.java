/*
 * A Product subtype that adds only a serialization version id.
 */
package com.selnolia.core.product;

public class ProductVariationOption extends Product {


	private static final long serialVersionUID = 1L;


}
