package com.selnolia.nfce4.constants;

/**
 * Unidades da federação. The name is the two-letter state code, the code is the IBGE cUF used in
 * the access key, cUF and cOrgao.
 */
public enum UF {

	RO(11), AC(12), AM(13), RR(14), PA(15), AP(16), TO(17),
	MA(21), PI(22), CE(23), RN(24), PB(25), PE(26), AL(27), SE(28), BA(29),
	MG(31), ES(32), RJ(33), SP(35),
	PR(41), SC(42), RS(43),
	MS(50), MT(51), GO(52), DF(53);

	private int code;

	private UF(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Matches the two-letter code, trimmed and ignoring case. Returns null for null or unknown
	 * values; callers must check.
	 */
	public static UF forValue(String state) {
		if (state == null) {
			return null;
		}
		for (UF uf : UF.values()) {
			if (uf.name().equalsIgnoreCase(state.trim())) {
				return uf;
			}
		}
		return null;
	}
}
