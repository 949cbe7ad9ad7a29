/*
 * Static conversions: Base64 decoding, SHA-1 digests of UTF-8 text, and uppercase hex with two
 * digits per byte.
 */
package com.selnolia.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Base64, SHA-1 and hexadecimal conversions used by the NFC-e QR code and certificate download.
 */
public class Crypt64 {

	/**
	 * The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
	 * wrapped text decodes.
	 */
	public static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64);
	}

	public static byte[] toSha1(String value) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder st = new StringBuilder();
		for (byte b : bytes) {
			// %02X pads and unsigns each byte: -1 gives FF, 10 gives 0A.
			st.append(String.format("%02X", b));
		}
		return st.toString();
	}

	public static String toHexString(String value) {
		return toHexString(value.getBytes(StandardCharsets.UTF_8));
	}
}
