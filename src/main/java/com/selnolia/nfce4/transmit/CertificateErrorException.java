/*
 * Checked exception carrying only a message; NFeWebClient's transmit methods log it and rethrow it
 * unchanged.
 */
package com.selnolia.nfce4.transmit;

public class CertificateErrorException  extends Exception{

	public CertificateErrorException(String message) {
		super(message);
	}

}
