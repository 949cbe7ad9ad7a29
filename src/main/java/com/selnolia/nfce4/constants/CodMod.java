package com.selnolia.nfce4.constants;

/**
 * Modelo do documento fiscal: 55 for NF-e, 65 for NFC-e. The value goes into the access key.
 */
public enum CodMod {

	NFE, NFCE;

	public String getValue() {
		switch(this) {
			case NFE:
				return "55";
			case NFCE:
				return "65";
			default:
				throw new AssertionError();
		}
	}

	@Override
	public String toString() {
		switch(this) {
			case NFE:
				return "NF-e";
			case NFCE:
				return "NFC-e";
			default:
				return null;
		}
	}
}
