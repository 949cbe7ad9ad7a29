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
	 * Filters each published category's products in place, changing the cached categories, and
	 * keeps a category when it has products left or has subcategories. Subcategories themselves
	 * are not filtered.
	 */
	public List<ProductCategory> listCatalogPDV(List<ProductCategory> categories) {
		Date nowUTC = DateUtil.getUTCTime();
		// The day of week comes from the local calendar while the time is UTC, so near midnight
		// the two can refer to different days.
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		List<ProductCategory> categoriesPDV = new ArrayList<ProductCategory>();
		categories.forEach(category -> {
			if (category.isPublishedPDV()) {
				category.setItems(category.getItems().stream().filter(
						prod -> prod.isPublishedPDV() && prod.isAvailability(dayOfWeek, nowUTC))
						.collect(Collectors.toList()));
				if( category.getItems().size() > 0 || category.getCategories().size() > 0) {
					categoriesPDV.add(category);
				}
			}
		});
		return categoriesPDV;
	}

}
