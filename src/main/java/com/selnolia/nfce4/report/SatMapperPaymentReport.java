/*
 * Maps one detPag JSON object to a report map holding the payment type's name under description
 * and the formatted amount under paidValue.
 */
package com.selnolia.nfce4.report;

import com.selnolia.nfce4.constants.TPag;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SatMapperPaymentReport {

	private static final String NFCE_PAYMENT_DESCRIPTION = "description";
	private static final String NFCE_PAY_VALUE = "paidValue";

	private HashMap<String, Object> source = new HashMap<String, Object>();

	public SatMapperPaymentReport(JSONObject jsonDet) {
		DecimalFormat decimalFormater = new DecimalFormat("#,##0.00");

		try {
			TPag tpag = TPag.valueOfInt(jsonDet.getInt("cMP"));
			if (tpag == null) {
				// A null from valueOfInt falls back to OUTRO, so an unmapped code still prints.
				tpag = TPag.OUTRO;
			}
			source.put(NFCE_PAY_VALUE, decimalFormater.format(jsonDet.getDouble("vMP")));
			source.put(NFCE_PAYMENT_DESCRIPTION, tpag.toString());

		} catch (JSONException e) {
			// If cMP or vMP is missing, the map stays empty.
			e.printStackTrace();
		}
	}

	public HashMap<String, Object> toReportSource() {
		return source;
	}
}
