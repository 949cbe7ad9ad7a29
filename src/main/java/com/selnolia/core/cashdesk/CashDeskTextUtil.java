/*
 * Builds a Portuguese one-line text saying when a cash desk was opened and, if a user is set, by
 * whom.
 */
package com.selnolia.core.cashdesk;

import java.text.SimpleDateFormat;

public class CashDeskTextUtil {

	/**
	 * The shared formatter prints hour and minute, then day and month, with no year.
	 */
	public static SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM");

	public static String getTextDetails(CashDesk cashDesk){

		StringBuilder st = new StringBuilder();
		st.append("Abertura do caixa em  ").append(sd.format(cashDesk.getOpenedAt()));
		if (cashDesk.getUser() != null) {
			st.append(" por ");
			st.append(cashDesk.getUser().getName());
		}
		return st.toString();
	}
}
