/*
 * Returns the product categories held in the application singleton's product cache, for the
 * catalog endpoint to serialize.
 */
package com.selnolia.server.product;

import com.selnolia.application.Pdv;
import com.selnolia.core.product.ProductCategory;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ProductActionHandler {

	public List<ProductCategory> listCatalog() throws Exception {
		return Pdv.getInstance().getProductCache().getCategories();
	}
}
