/*
 * Holds an order's workshift count together with a message, both of which start as zero and null.
 */
package com.selnolia.core.nfce;

public class ErroNFceLote {
	private int workshiftCount=0;
	private String  message=null;
	public int getWorkshiftCount() {
		return workshiftCount;
	}
	public void setWorkshiftCount(int workshiftCount) {
		this.workshiftCount = workshiftCount;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
