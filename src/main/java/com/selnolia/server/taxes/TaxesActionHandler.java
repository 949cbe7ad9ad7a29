/*
 * Returns the list held by the Pdv tax category cache directly, with no filtering or conversion.
 */
package com.selnolia.server.taxes;

import com.selnolia.application.Pdv;
import com.selnolia.core.taxes.TaxCategory;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TaxesActionHandler {
	
	public List<TaxCategory> list() throws Exception {
		return Pdv.getInstance().getTaxCategoriesCache().getCategories();
	}
	
}
