/*
 * Carries one save request: the terminal id and the complete list of Printing entries that
 * terminal should have after PrintingServiceImp.save, which deletes stored entries absent from the
 * list.
 */
package com.selnolia.core.printing;

import java.io.Serializable;
import java.util.List;

public class PrintingsSave implements Serializable {

	private String terminalId;
	private List<Printing> printings;
	
	
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public List<Printing> getPrintings() {
		return printings;
	}
	public void setPrintings(List<Printing> printings) {
		this.printings = printings;
	}
}
