package com.selnolia.core.product;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class ProductsSeacher {


	public List<ProductCategory> listCatalogPDVWaiters() {
		return listCatalogPDV(
				Pdv.getInstance().getProductCache().getCategories());
	}

	/**
	 * Filters the products of a copy of each published category, leaving the cached categories
	 * whole, and keeps a category when it has products left or has subcategories. Subcategories
	 * themselves are not filtered.
	 */
	public List<ProductCategory> listCatalogPDV(List<ProductCategory> categories) {
		Date nowUTC = DateUtil.getUTCTime();
		// The day of week comes from the local calendar while the time is UTC, so near midnight
		// the two can refer to different days.
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		List<ProductCategory> categoriesPDV = new ArrayList<ProductCategory>();
		categories.forEach(category -> {
			if (category.isPublishedPDV()) {
				ProductCategory categoryPDV = category.clone();
				categoryPDV.setItems(category.getItems().stream().filter(
						prod -> prod.isPublishedPDV() && prod.isAvailability(dayOfWeek, nowUTC))
						.collect(Collectors.toList()));
				if( categoryPDV.getItems().size() > 0 || categoryPDV.getCategories().size() > 0) {
					categoriesPDV.add(categoryPDV);
				}
			}
		});
		return categoriesPDV;
	}

}
