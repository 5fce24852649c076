/*
 * Multiplies and rounds on the decimal text of each double, so multiply(0.1, 3) gives 0.3 where
 * plain double arithmetic gives 0.30000000000000004.
 */
package com.melvolin;

import java.math.BigDecimal;

/**
 * Decimal arithmetic, free of the binary rounding of double.
 */
public class MathExtend {

	public static double multiply(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * Rounds half up to scale decimals: round(4.07, 1) gives 4.1.
	 */
	public static double round(double v, int scale) {
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
