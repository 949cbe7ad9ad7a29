package com.selnolia.core.utils;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Base64;

/**
 * Text helpers for validation, fixed-width receipt layout and conversions.
 */
public class StringsUtil {

	public static boolean isValid(String value) {
		return value != null && !value.isEmpty();
	}

	public static boolean isValidWithoutWhiteSpaces(String value) {
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * True when the text fits in max characters; a null text fits.
	 */
	public static boolean isValidLenght(String value, int max) {
		return value == null || value.length() <= max;
	}

	/**
	 * Right-aligns the text in a field of the given width, cutting it when longer.
	 */
	public static String fillLeft(String value, int width) {
		String text = toLenght(toString(value), width);
		return replicate(' ', width - text.length()) + text;
	}

	/**
	 * Left-aligns the text in a field of the given width, cutting it when longer.
	 */
	public static String fillRight(String value, int width) {
		String text = toLenght(toString(value), width);
		return text + replicate(' ', width - text.length());
	}

	/**
	 * Centres the text in a field of the given width, filled on both sides with fill.
	 */
	public static String fillCenter(String value, int width, String fill) {
		String text = toLenght(toString(value), width);
		int left = (width - text.length()) / 2;
		int right = width - text.length() - left;
		char c = fill.charAt(0);
		return replicate(c, left) + text + replicate(c, right);
	}

	public static String replicate(char c, int count) {
		StringBuilder st = new StringBuilder();
		for (int i = 0; i < count; i++) {
			st.append(c);
		}
		return st.toString();
	}

	private static String removeAccents(String value) {
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}", "");
	}

	/**
	 * Drops accents and every character outside ASCII; punctuation and control characters stay.
	 */
	public static String removeSpecialCharacters(String value) {
		if (value == null) {
			return null;
		}
		return removeAccents(value).replaceAll("[^\\x00-\\x7F]", "");
	}

	public static String onlyAlphanumericWithoutAccents(String value, String replacement) {
		if (value == null) {
			return null;
		}
		return removeAccents(value).replaceAll("[^A-Za-z0-9 ]", replacement);
	}

	public static String getNumbers(String value) {
		if (value == null) {
			return null;
		}
		return value.replaceAll("[^0-9]", "");
	}

	/**
	 * A missing value gives an empty text instead of "null".
	 */
	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * A CEP kept as a number gets its leading zeros back: 1310100 gives "01310100".
	 */
	public static String toStringZip(int zip) {
		return String.format("%08d", zip);
	}

	/**
	 * The digits of the text as a number, null when it has none.
	 */
	public static Long toLong(String value) {
		String numbers = getNumbers(value);
		return isValid(numbers) ? Long.valueOf(numbers) : null;
	}

	/**
	 * The text as a number, 0 when it is not one.
	 */
	public static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	public static String toLenght(String value, int max) {
		if (value == null || value.length() <= max) {
			return value;
		}
		return value.substring(0, max);
	}

	public static String getString(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static String toBase64(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String toBase64Crypto(byte[] value) {
		return Base64.getEncoder().encodeToString(value);
	}
}
