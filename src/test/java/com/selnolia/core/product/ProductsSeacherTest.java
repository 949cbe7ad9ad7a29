/*
 * Checks that ProductsSeacher.listCatalogPDV drops a published product whose availability status
 * is INACTIVE, and lists it again once it has no availability set.
 */
package com.selnolia.core.product;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The catalog the order screen and the waiters' app list: only the products available now.
 */
public class ProductsSeacherTest {

	@Test
	public void aProductOutsideItsAvailabilityComesBackWhenAvailable() {
		Product product = new Product();
		product.setPublishedPDV(true);
		ProductAvailability paused = new ProductAvailability();
		// The INACTIVE status makes the product unavailable even though both it and its category
		// are published for the PDV.
		paused.setStatus("INACTIVE");
		product.setAvailability(paused);
		ProductCategory category = new ProductCategory();
		category.setPublishedPDV(true);
		category.setItems(new ArrayList<>(Collections.singletonList(product)));
		List<ProductCategory> cached = Collections.singletonList(category);

		// With its only product unavailable, the category itself is left out, so the list is empty
		// rather than holding one empty category.
		assertEquals(0, new ProductsSeacher().listCatalogPDV(cached).size());
		// A null availability counts as available.
		product.setAvailability(null);
		List<ProductCategory> listed = new ProductsSeacher().listCatalogPDV(cached);
		// The same cached list is passed again, and the category must now come back with just this
		// product.
		assertEquals(Collections.singletonList(product), listed.get(0).getItems());
	}
}
