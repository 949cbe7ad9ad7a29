/*
 * Builds a one-line note from an order whose product tax category carries PIS, COFINS and CSOSN
 * parameters, under a store tax type the test passes in, and checks the line's CSTs, tax values
 * and ICMS code. line does the setup and returns the single item, and the test calls it with two
 * tax types.
 */
package com.selnolia.nfce4.ordernfce;

import static org.junit.Assert.assertEquals;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.taxes.TaxCategoriesCache;
import com.selnolia.core.taxes.TaxCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The note's lines take their taxes from the product's tax category parameters, as the cloud
 * publishes them (cst_pis, cst_cofins, csosn...).
 */
public class OrderNFCeBuilderTest {

	private static Pdv pdv;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
	}

	/**
	 * Fixes the tax category of product 102 to these parameters through a TaxCategoriesCache
	 * holding only this category, so the builder sees no other tax data.
	 */
	private OrderNFCeItem line(int taxType) throws Exception {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("cfop", "5102");
		parameters.put("ncm", "21069090");
		parameters.put("csosn", "102");
		parameters.put("cst_pis", "01");
		parameters.put("aliquota_pis", "1.65");
		parameters.put("cst_cofins", "01");
		parameters.put("aliquota_cofins", "7.6");
		TaxCategory category = new TaxCategory();
		// Reuses the product's own tax category id so the builder matches the product to this
		// category.
		category.setId(pdv.getProductCache().getProductById(102).getTaxCategoryId());
		category.setParameters(parameters);
		Order order = new Order();
		order.setWorkShiftCount(5);
		order.addItem(Jobs.item(102, 2, OrderSourceEnum.SERVICEDESK));
		order.getPayments().add(Jobs.payment("dinheiro", 4000));
		Store store = new Store();
		store.setNfceTaxType(taxType);
		// The note number passed here, 77, comes back from getNumber.
		OrderNFCe note = new OrderNFCeBuilder().build(order, 1, 77, false, true, true, store, pdv.getProductCache(),
				new TaxCategoriesCache(Collections.singletonList(category)), pdv.getPaymentCache());
		assertEquals(77, note.getNumber());
		assertEquals(1, note.getItens().size());
		return note.getItens().get(0);
	}

	@Test
	public void taxCategoryParametersBecomeTheLinesTaxes() throws Exception {
		OrderNFCeItem normal = line(3);
		assertEquals("01", normal.getCstPis());
		assertEquals("01", normal.getCstCofins());
		// PIS and COFINS are the rates applied to a base of 40, e.g. 40 × 1.65% = 0.66 and 40 ×
		// 7.6% = 3.04, within 0.001.
		assertEquals(40 * 0.0165, normal.getValorPis(), 0.001);
		assertEquals(40 * 0.076, normal.getValorCofins(), 0.001);
		assertEquals("CSOSN 102 becomes CST 20 outside the Simples Nacional", "20", normal.getCstIcms());

		// With tax type 1, CSOSN 102 is kept as it is.
		assertEquals("102", line(1).getCstIcms());
	}
}
