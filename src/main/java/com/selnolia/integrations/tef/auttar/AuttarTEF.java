/*
 * Holds the TefListener passed to its constructor, alongside timestamp, date and time format
 * patterns, a field for JSON text and a transaction counter that, being static, is shared by all
 * instances.
 */
package com.selnolia.integrations.tef.auttar;

import com.selnolia.integrations.tef.TefListener;

import java.net.URISyntaxException;

public class AuttarTEF {
	
	private static String SERVER_UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
	private static String SERVER_UTC_DATE_FORMAT = "yyyy-MM-dd";
	private static String SERVER_UTC_TIME_FORMAT = "HH:mm:ss";

	private TefListener listener =null;
	private static int transactionNumber=1;
	private String jsonToSend = null;
	
	public AuttarTEF(TefListener listener) throws URISyntaxException  {
		this.listener = listener;

	}

}
