/*
 * Checks cent conversions and MathCalculate results with delta 0, so 0.1 + 0.2 must come out as
 * exactly 0.3 and 1/3 rounded half-up to 2 places as exactly 0.33.
 */
package com.selnolia.core.utils.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.RoundingMode;

import org.junit.Test;

public class DoubleUtilTest {

	@Test
	public void convertsCentsWithoutDrift() {
		assertEquals(12.34, DoubleUtil.toDouble(1234), 0);
		assertEquals(1234, DoubleUtil.toInt(12.34));
		assertEquals(1999, DoubleUtil.toInt(19.99));
		assertEquals(0.3, MathCalculate.add(new MathObject(0.1), 0.2).getValue(), 0);
	}

	@Test
	public void roundsAndSpreadsNaN() {
		assertEquals(0.33, MathCalculate.divide(new MathObject(1, RoundingMode.HALF_UP, 2), 3).getValue(), 0);
		assertTrue(Double.isNaN(MathCalculate.multiply(new MathObject(Double.NaN), 2).getValue()));
		// Unlike the MathObject above, this one, built with the two true flags, gives 2 when NaN
		// is added, so NaN does not reach the result.
		assertEquals(2, MathCalculate.add(new MathObject(2, RoundingMode.DOWN, 2, true, true), Double.NaN).getValue(), 0);
		MathObject math = new MathObject(2.679, RoundingMode.DOWN, 5, false);
		// Rounding down to 2 places cuts 2.679 to 2.67.
		math.round(2, RoundingMode.DOWN);
		assertEquals(2.67, math.getValue(), 0);
	}
}
