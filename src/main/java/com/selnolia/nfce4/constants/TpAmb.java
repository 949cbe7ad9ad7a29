/*
 * Emission environment with numeric code 1 for production and 2 for homologation, plus Portuguese
 * display names.
 */
package com.selnolia.nfce4.constants;

public enum TpAmb {

	PRODUCTION, HOMOLOGATION;
	
	public int getValue() {
		switch(this) {
			case PRODUCTION:
				return 1;
			case HOMOLOGATION:
				return 2;
			default:
				return -1;
		}
	}
	
	@Override
	public String toString() {
		switch(this) {
			case PRODUCTION:
				return "Produção";
			case HOMOLOGATION:
				return "Homologação";
			default:
				return null;
		}
	}

}
