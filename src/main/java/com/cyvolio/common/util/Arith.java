/*
 * Subtracts doubles through their decimal string forms, so 0.3 minus 0.1 yields 0.2 rather than
 * 0.19999999999999998.
 */
package com.cyvolio.common.util;

import java.math.BigDecimal;

public class Arith {

	/**
	 * 精确的减法运算
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
