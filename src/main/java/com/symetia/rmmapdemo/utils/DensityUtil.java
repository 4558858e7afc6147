/*
 * Converts dp to whole pixels from the context's display density, adding 0.5 before the int cast
 * so that positive values round to the nearest pixel.
 */
package com.symetia.rmmapdemo.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

    /**
     * dp to pixels at the display's density, rounded; e.g. 37 dp at density 3 is 111 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
