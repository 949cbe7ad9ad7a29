/*
 * Formats numbers as text (currency with the R$ prefix, percentages, plain decimals), converts
 * between doubles and ints counting hundredths through MathCalculate, and rounds doubles via
 * BigDecimal.
 */
package com.selnolia.core.utils.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DoubleUtil {

    public static final String CURRENCY = "R$";

    public static String toCurrency(int value) {
        return CURRENCY + " " + toString(value);
    }

    public static String toCurrency(double value) {
        return CURRENCY + " " + toString(value, "0.00");
    }

    public static String toString(int value) {
        // Reads the int as hundredths, so 1234 prints as 12.34, using the default locale's decimal
        // separator.
        return toString(DoubleUtil.toDouble(value), "0.00");
    }

    public static String  toString(double value) {
        return toString(value, "0.###");
    }

    public static String toPercent(double value) {
        return toString(value, "0.00%");
    }

    public static double toDouble(int value) {
        return MathCalculate.divide(new MathObject(value), 100).getValue();
    }

    public static int toInt(double value) {
        return MathCalculate.multiply(new MathObject(value), 100).getIntValue();
    }

    public static String toString(double value, String format) {
        return new DecimalFormat(format).format(value);
    }

    /**
     * Returns NaN for values that MathObject.isInvalid rejects. UNNECESSARY becomes DOWN because
     * setScale would otherwise throw when digits must be dropped. valueOf goes through the decimal
     * string, so round(2.675, 2, HALF_UP) gives 2.68.
     */
    public static double round(double rounding, int decimals, RoundingMode roundingMode) {
        if (MathObject.isInvalid(rounding)) {
            return Double.NaN;
        }
        if (roundingMode == RoundingMode.UNNECESSARY) {
            roundingMode = RoundingMode.DOWN;
        }
        BigDecimal b = BigDecimal.valueOf(rounding);
        b = b.setScale(decimals, roundingMode);
        return b.doubleValue();
    }
    

}
