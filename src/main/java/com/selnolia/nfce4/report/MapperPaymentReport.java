/*
 * Maps one payment entry of a receipt's JSON to a report row that holds the paid amount and a
 * payment-type description.
 */
package com.selnolia.nfce4.report;

import com.selnolia.nfce4.constants.TPag;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapperPaymentReport {

	private static final String NFCE_PAYMENT_DESCRIPTION = "description";
	private static final String NFCE_PAY_VALUE = "paidValue"; 
	private HashMap<String, Object> source;
	
	public MapperPaymentReport(JSONObject jsonDet) {
		this.source = new HashMap<>();
		try {
			// A tPag code that valueOfInt does not recognise falls back to TPag.OUTRO. If tPag or
			// vPag is missing, the map stays empty and the exception is only printed.
			TPag tpag = TPag.valueOfInt(jsonDet.getInt("tPag"));
			if (tpag == null) tpag = TPag.OUTRO;  
			source.put(NFCE_PAY_VALUE, jsonDet.getString("vPag"));
			source.put(NFCE_PAYMENT_DESCRIPTION, tpag.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, Object> toReportSource() {
		return source;
	}
	
	

}
