package com.selnolia.core.utils;

import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.cashdesk.CashDeskOrderResume;
import com.selnolia.core.cashdesk.OperationType;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.utils.math.DoubleUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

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
	 * Left-aligns the text in a field of the given width; a longer text is kept whole.
	 */
	public static String fillRight(String value, int width) {
		String text = toString(value);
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
	 * The value URL-encoded as UTF-8 for a query string; "Bar & Grill" gives "Bar+%26+Grill".
	 */
	public static String encodeQuery(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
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

	private static String formatDate(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The withdrawals (sangrias) among the cash desk entries, one per line with time, reason,
	 * value and observation, then their total.
	 */
	public static String buildWithdrawalText(List<CashDeskEntry> entries) {
		StringBuilder st = new StringBuilder("Sangrias do caixa\n\n");
		int total = 0;
		int count = 0;
		for (CashDeskEntry entry : entries) {
			if (entry.getOperationType() != OperationType.WITHDRAWAL) {
				continue;
			}
			count++;
			total += entry.getValue();
			st.append(formatDate("HH:mm dd/MM", entry.getCreatedAt())).append("  ");
			st.append(toString(entry.getDescription())).append("  ");
			st.append(DoubleUtil.toCurrency(entry.getValue())).append("\n");
			if (isValidWithoutWhiteSpaces(entry.getObservation())) {
				st.append("   Obs: ").append(entry.getObservation()).append("\n");
			}
		}
		if (count == 0) {
			st.append("Nenhuma sangria neste caixa.\n");
		}
		st.append("\nTotal: ").append(DoubleUtil.toCurrency(total));
		return st.toString();
	}

	/**
	 * The lines of one payment method in the cash desk (order payments with the order number and
	 * total, opening, deposits and withdrawals, each value already signed) in 50 columns, closed by
	 * the value the system computed.
	 */
	public static String buildCashDeskOrderResumePaymentText(List<CashDeskOrderResume> items, int valueSystem) {
		StringBuilder st = new StringBuilder();
		for (CashDeskOrderResume item : items) {
			StringBuilder line = new StringBuilder(formatDate("HH:mm dd/MM", item.getCreatedAt())).append(" ");
			if (item.getType() == 0) {
				line.append("Pedido ").append(toString(item.getWorkShiftCount()));
				if (item.getOrderTotal() != null) {
					line.append(" (").append(DoubleUtil.toCurrency(item.getOrderTotal())).append(")");
				}
			} else {
				line.append(toString(item.getDescription()));
			}
			st.append(fillRight(line.toString(), 34)).append(fillLeft(item.getValue(), 16)).append("\n");
		}
		st.append(replicate('-', 50)).append("\n");
		st.append(fillRight("Total calculado pelo sistema", 34)).append(fillLeft(DoubleUtil.toCurrency(valueSystem), 16));
		return st.toString();
	}

	/**
	 * One line of the order history: time, what happened, the product (from the log or, failing
	 * that, from the order's items), the order status, the observation and the user.
	 */
	public static String buildOrderLogText(OrderLog log, Order order) {
		StringBuilder st = new StringBuilder(formatDate("dd/MM HH:mm:ss", log.getCreatedAt()));
		st.append(" - ").append(log.getType() != null ? log.getType().getDescription() : "");
		String productName = log.getProduct() != null ? log.getProduct().getName() : null;
		if (productName == null && log.getProductId() != 0 && order != null) {
			for (OrderItem item : order.getItems()) {
				if (item.getProduct() != null && item.getProductId() == log.getProductId()) {
					productName = item.getProductName();
					break;
				}
			}
		}
		if (productName != null) {
			st.append(": ").append(productName);
		}
		if (log.getOrderStatus() != null) {
			st.append(" (").append(log.getOrderStatus().getDescription()).append(")");
		}
		if (isValidWithoutWhiteSpaces(log.getObservation())) {
			st.append(" ").append(log.getObservation());
		}
		if (log.getUser() != null) {
			st.append(" - ").append(log.getUser().getName());
		}
		return st.toString();
	}
}
