/*
 * Emission mode with code 1 for normal emission and 9 for offline NFC-e contingency, plus
 * Portuguese descriptions.
 */
package com.selnolia.nfce4.constants;

public enum TpEmis {
	
	NORMAL, NFCE_OFFLINE;
	
	public int getValue() {
		switch(this) {
			case NORMAL:
				return 1;
			case NFCE_OFFLINE:
				return 9;
			default:
				return -1;
		}
	}
	
	@Override
	public String toString() {
		switch(this) {
			case NORMAL:
				return "Emissão normal (Não em contingência)";
			case NFCE_OFFLINE:
				return "Contingência off-line da NFC-e";
			default:
				return null;
		}
	}
}
