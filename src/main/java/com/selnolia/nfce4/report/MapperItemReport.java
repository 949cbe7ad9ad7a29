/*
 * Turns one item entry of a receipt's JSON into a flat map of report fields, read from its prod
 * object. Values are kept as strings.
 */
package com.selnolia.nfce4.report;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapperItemReport {
	
	private static final String NFCE_PRODUCT_ID = "productId";
	private static final String NFCE_PRODUCT_NAME = "xProd";
	private static final String NFCE_PRODUCT_UNITY = "productUnit";

	private static final String NFCE_PRODUCT_PRICE = "price";

	private static final String NFCE_PRODUCT_AMOUNT = "qCom";
	private static final String NFCE_PRODUCT_GROSS = "vProd";
	private HashMap<String, Object> map;
	
	/**
	 * Quantity and name keep their source tags as keys, while the code, unit price and unit get
	 * report names. Each field is read with getString, so a missing prod or field stops filling at
	 * that point. Earlier entries stay in the map, later ones are absent, and the exception is
	 * only printed.
	 */
	public MapperItemReport(JSONObject jsonDet) {
		this.map = new HashMap<>();
		try {
			JSONObject jsonProd = jsonDet.getJSONObject("prod");
			map.put(NFCE_PRODUCT_AMOUNT, jsonProd.getString("qCom"));
			map.put(NFCE_PRODUCT_NAME, jsonProd.getString("xProd"));
			map.put(NFCE_PRODUCT_ID, jsonProd.getString("cProd"));
			map.put(NFCE_PRODUCT_GROSS, jsonProd.getString("vProd"));
			map.put(NFCE_PRODUCT_PRICE, jsonProd.getString("vUnCom"));
			map.put(NFCE_PRODUCT_UNITY, jsonProd.getString("uCom"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, Object> toReportSource() {
		return map;
	}

}
