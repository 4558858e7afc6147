/*
 * Rescales the display metrics so that the screen's longer side spans 640 dp, then converts dp to
 * pixels using whatever density is current. setCustomDensityByLongEdge writes the same new density
 * into both the application's metrics and the activity's metrics. dip2px reads the density back,
 * so conversions made after that call use the rescaled value.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具类：按设计稿长边适配密度，dp 与 px 换算
 */
public class ScreenUtil {

    /**
     * 设计稿长边（dp）
     */
    private static final float DESIGN_LONG_EDGE_DP = 640f;

    /**
     * Density and scaled density as they were at the first call. They are kept so the font-scale
     * ratio is never read from metrics this class has already overwritten.
     */
    private static float sNonCompatDensity;
    private static float sNonCompatScaledDensity;

    /**
     * 以长边初始化屏幕分辨率：让屏幕长边等于设计稿的 640dp，应用与当前 Activity 同时生效。
     */
    public static void setCustomDensityByLongEdge(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // 0 means nothing has been recorded yet, so only the first call captures the unscaled
        // values.
        if (sNonCompatDensity == 0) {
            sNonCompatDensity = appMetrics.density;
            sNonCompatScaledDensity = appMetrics.scaledDensity;
        }
        int longEdge = Math.max(appMetrics.widthPixels, appMetrics.heightPixels);
        // For example, a 1080x1920 px screen gives 1920 / 640 = 3.0, and densityDpi becomes 160 ×
        // 3.0 = 480. If the original scaledDensity/density ratio was 1.1, the scaled density
        // becomes 3.3.
        float targetDensity = longEdge / DESIGN_LONG_EDGE_DP;
        float targetScaledDensity = targetDensity * (sNonCompatScaledDensity / sNonCompatDensity);
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        applyDensity(appMetrics, targetDensity, targetScaledDensity, targetDensityDpi);
        applyDensity(activity.getResources().getDisplayMetrics(), targetDensity, targetScaledDensity, targetDensityDpi);
    }

    private static void applyDensity(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f rounds to the nearest pixel before the cast: 10.2 dp at density 3.0 gives
        // 30.6 + 0.5 = 31.1, which becomes 31.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPix(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
