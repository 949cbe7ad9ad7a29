/*
 * Performs the four basic operations on a MathObject's value and a double through BigDecimal. Each
 * returns a new MathObject that carries over the rounding mode, decimals, autoRound and
 * isNanAsZero settings. Every operation takes the same steps: it optionally replaces a NaN
 * argument with zero, returns NaN on invalid input, computes exactly from decimal strings, and
 * rounds via DoubleUtil.round when autoRound is set.
 */
package com.selnolia.core.utils.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathCalculate {

    public static MathObject add(MathObject math, double value) {
        // Only the argument is substituted; math.value is checked as it stands.
        if (math.isNanAsZero && Double.isNaN(value)) {
            value = 0;
        }
        if (MathObject.isInvalid(value) || MathObject.isInvalid(math.value)) {
            // An invalid operand yields NaN but keeps the caller's settings for any further call.
            return new MathObject(Double.NaN, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
        }
        // valueOf goes through the double's decimal string, so 0.1 + 0.2 gives 0.3 instead of
        // 0.30000000000000004.
        BigDecimal valueA = BigDecimal.valueOf(math.value);
        BigDecimal valueB = BigDecimal.valueOf(value);
        BigDecimal valueC = valueA.add(valueB);
        double result = valueC.doubleValue();
        if (math.autoRound) {
            result = DoubleUtil.round(result, math.decimals, math.roundingMode);
        }
        return new MathObject(result, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
    }

    public static MathObject substract(MathObject math, double value) {
        if (math.isNanAsZero && Double.isNaN(value)) {
            value = 0;
        }
        if (MathObject.isInvalid(value) || MathObject.isInvalid(math.value)) {
            return new MathObject(Double.NaN, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
        }
        BigDecimal valueA = BigDecimal.valueOf(math.value);
        BigDecimal valueB = BigDecimal.valueOf(value);
        BigDecimal valueC = valueA.subtract(valueB);
        double result = valueC.doubleValue();
        if (math.autoRound) {
            result = DoubleUtil.round(result, math.decimals, math.roundingMode);
        }
        return new MathObject(result, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
    }

    public static MathObject multiply(MathObject math, double value) {
        if (math.isNanAsZero && Double.isNaN(value)) {
            value = 0;
        }
        if (MathObject.isInvalid(value) || MathObject.isInvalid(math.value)) {
            return new MathObject(Double.NaN, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
        }
        BigDecimal valueA = BigDecimal.valueOf(math.value);
        BigDecimal valueB = BigDecimal.valueOf(value);
        BigDecimal valueC = valueA.multiply(valueB);
        double result = valueC.doubleValue();
        if (math.autoRound) {
            result = DoubleUtil.round(result, math.decimals, math.roundingMode);
        }
        return new MathObject(result, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
    }

    public static MathObject divide(MathObject math, double value) {
        if (math.isNanAsZero && Double.isNaN(value)) {
            value = 0;
        }
        if (MathObject.isInvalid(value) || MathObject.isInvalid(math.value)) {
            return new MathObject(Double.NaN, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
        }
        BigDecimal valueA = BigDecimal.valueOf(math.value);
        BigDecimal valueB = BigDecimal.valueOf(value);
        // The quotient is cut to math.decimals places, since an unbounded quotient such as 1/3
        // would make BigDecimal.divide throw; with 2 decimals and HALF_UP, 1/3 gives 0.33.
        // UNNECESSARY is swapped for DOWN as in DoubleUtil.round, and a zero divisor still throws
        // ArithmeticException.
        BigDecimal valueC = valueA.divide(valueB, math.decimals, math.roundingMode == RoundingMode.UNNECESSARY ? RoundingMode.DOWN : math.roundingMode);
        double result = valueC.doubleValue();
        if (math.autoRound) {
            result = DoubleUtil.round(result, math.decimals, math.roundingMode);
        }
        return new MathObject(result, math.roundingMode, math.decimals, math.autoRound, math.isNanAsZero);
    }

}
