package com.selnolia.integrations.tef.paygo.enums;

/**
 * Identifiers of the data the PayGo Web library takes as transaction parameters or gives as
 * results, with the library's numeric code.
 */
public enum PWInfo {
	POSID(0x11),
	AUTNAME(0x15),
	AUTVER(0x16),
	AUTDEV(0x17),
	DESTTCPIP(0x1B),
	MERCHCNPJCPF(0x1C),
	AUTCAP(0x24),
	TOTAMNT(0x25),
	CARDTYPE(0x29),
	DATETIME(0x31),
	REQNUM(0x32),
	AUTHSYST(0x35),
	VIRTMERCH(0x36),
	FINTYPE(0x3B),
	RESULTMSG(0x42),
	CNFREQ(0x43),
	AUTLOCREF(0x44),
	AUTEXTREF(0x45),
	AUTHCODE(0x46),
	RCPTMERCH(0x53),
	RCPTCHOLDER(0x54),
	RCPTCHSHORT(0x55),
	TRNORIGDATE(0x57),
	TRNORIGNSU(0x58),
	TRNORIGAMNT(0x60),
	TRNORIGAUTH(0x62),
	TRNORIGTIME(0x73),
	USINGPINPAD(0x7F01),
	PPCOMMPORT(0x7F02);

	private final int value;

	private PWInfo(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return the constant with this code, or null when the code is not listed here.
	 */
	public static PWInfo forValue(int value) {
		for (PWInfo info : values()) {
			if (info.value == value)
				return info;
		}
		return null;
	}
}
