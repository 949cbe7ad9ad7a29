/*
 * Builds the report map for one product line from a det JSON object: a single descriptive text
 * under xProd, the formatted gross value and, when present, the discount. The constructor fills
 * the map once and toReportSource returns that same map.
 */
package com.selnolia.nfce4.report;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SatMapperItemReport {

	private static final String NFCE_PRODUCT_NUMBER = "nItem";
	private static final String NFCE_PRODUCT_ID = "productId";
	private static final String NFCE_PRODUCT_NAME = "xProd";
	private static final String NFCE_PRODUCT_UNITY = "productUnit";
	private static final String NFCE_PRODUCT_PRICE = "price";
	private static final String NFCE_PRODUCT_AMOUNT = "qCom";
	private static final String NFCE_PRODUCT_GROSS = "vProd";
	private static final String NFCE_PRODUCT_DISCOUNT = "discount";

	private HashMap<String, Object> map = new HashMap<String, Object>();

	public SatMapperItemReport(JSONObject jsonDet) {
		try {

			DecimalFormat decimalFormater = new DecimalFormat("#,##0.00");
			JSONObject jsonProd = jsonDet.getJSONObject("prod");

			System.out.println("jsonDet " + jsonDet);

			StringBuilder st = new StringBuilder();
			// The line reads item number, code, name, quantity, unit, X, unit price and a tax
			// value in parentheses, e.g. "1 10 Cafe 2 UN X 3.50  (0.42)"; the double space before
			// the parenthesis comes from two appends.
			st.append(jsonDet.get("nItem"));
			st.append(" ");
			st.append(jsonProd.getString("cProd"));
			st.append(" ");
			st.append(jsonProd.getString("xProd"));
			st.append(" ");
			st.append(jsonProd.getString("qCom"));
			st.append(" ");
			st.append(jsonProd.getString("uCom"));
			st.append(" ");
			st.append("X");
			st.append(" ");
			st.append(decimalFormater.format(jsonProd.getDouble("vUnCom")));
			st.append(" ");

			JSONObject jsonProdTax = jsonDet.getJSONObject("imposto");

			st.append(" (");
			st.append(decimalFormater.format(jsonProdTax.getDouble("vItem12741")));
			st.append(")");

			map.put(NFCE_PRODUCT_NAME, st.toString());
			map.put(NFCE_PRODUCT_GROSS, decimalFormater.format(jsonProd.getDouble("vProd")));

			// The discount key is absent from the map when vDesc is missing.
			if (jsonProd.isNull("vDesc") == false) {
				map.put(NFCE_PRODUCT_DISCOUNT, decimalFormater.format(jsonProd.getDouble("vDesc")));
			}

		} catch (JSONException e) {
			// A missing field stops filling: a failure while building the text leaves the map
			// empty.
			e.printStackTrace();
		}
	}

	public HashMap<String, Object> toReportSource() {
		return map;
	}

}
