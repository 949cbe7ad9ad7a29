/*
 * Maps two-character situation codes of a fiscal document to constants whose toString gives a
 * Portuguese description.
 */
package com.selnolia.nfce4.constants;

import com.selnolia.core.utils.StringsUtil;

/**
 * Código de um determinado documento fiscal
 *
 */
public enum CodSit {

	/**
	 * The "--" code is matched like any other by forValue.
	 */
	UNAUTHORIZED("--", "Documento fiscal não autorizado"),
	DOC_REGULAR("00", "Documento regular"),
	DOC_CANCELADO("02", "Documento cancelado"),
	DOC_DENEGADO("04", "Documento denegado"),
	DOC_INUTILIZADO("05", "Documento inutilizado"),
	DOC_ESPECIAL("08", "Documento emitido em regime especial ou norma específica");
	
	private String value;
	private String description;
	
	private CodSit(String value, String description) {
		this.value = value;
		this.description = description;
	}
	
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return description;
	}
	
	/**
	 * Scans the constants in order and compares exact codes. A value rejected by
	 * StringsUtil.isValid, or one with no match, yields null, so "02" gives DOC_CANCELADO and "03"
	 * gives null.
	 */
	public static CodSit forValue(String value) {
		if (StringsUtil.isValid(value)) {
			for (CodSit codSit: CodSit.values()) {
				if (codSit.value.equals(value)) {
					return codSit;
				}
			}
			
			return null;
		} else {
			return null;
		}
	}

}
