/*
 * Divides two doubles in decimal arithmetic, with half-up rounding to a given number of places.
 */
package com.melbetra.forest.video.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * v1 / v2 rounded half up to scale decimals, e.g. div(12.345, 1.0, 1) gives 12.3.
     */
    public static double div(double v1, double v2, int scale) {
        // valueOf goes through Double.toString, so 12.35 stays exactly 12.35 and div(12.35, 1.0,
        // 1) rounds up to 12.4. A v2 of 0 throws ArithmeticException.
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }
}
