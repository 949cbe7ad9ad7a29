/*
 * Holds a double with its rounding mode, decimal count, auto-round flag and NaN-as-zero flag; the
 * constructors chain to the five-argument one, so new MathObject(x) gets HALF_EVEN, 2 decimals,
 * auto-round on and NaN not treated as zero.
 */
package com.selnolia.core.utils.math;

import java.math.RoundingMode;

/**
 * A value with the rounding rules that {@link MathCalculate} applies to every operation on it.
 */
public class MathObject {

	/**
	 * Package-private, so classes in this package can read these without getters.
	 */
	double value;
	RoundingMode roundingMode;
	int decimals;
	boolean autoRound;
	boolean isNanAsZero;

	public MathObject(double value) {
		this(value, RoundingMode.HALF_EVEN, 2);
	}

	public MathObject(double value, RoundingMode roundingMode, int decimals) {
		this(value, roundingMode, decimals, true);
	}

	public MathObject(double value, RoundingMode roundingMode, int decimals, boolean autoRound) {
		this(value, roundingMode, decimals, autoRound, false);
	}

	public MathObject(double value, RoundingMode roundingMode, int decimals, boolean autoRound, boolean isNanAsZero) {
		this.value = value;
		this.roundingMode = roundingMode;
		this.decimals = decimals;
		this.autoRound = autoRound;
		this.isNanAsZero = isNanAsZero;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getIntValue() {
		// The cast drops the fraction toward zero: 2.9 gives 2 and -2.9 gives -2.
		return (int) value;
	}

	/**
	 * Uses the arguments, not the decimals and mode stored in this object.
	 */
	public void round(int decimals, RoundingMode roundingMode) {
		this.value = DoubleUtil.round(value, decimals, roundingMode);
	}

	public static boolean isInvalid(double value) {
		return Double.isNaN(value) || Double.isInfinite(value);
	}

	public static double module(double value) {
		return Math.abs(value);
	}
}
