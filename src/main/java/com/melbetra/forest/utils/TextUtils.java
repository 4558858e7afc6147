/*
 * Small text and locale helpers: a low-bit mask builder and two ways to read the current language,
 * one from a Context's resource configuration and one from the default Locale.
 */
package com.melbetra.forest.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 字符串处理工具类
 */
public class TextUtils {
    private static final String TAG = TextUtils.class.getSimpleName();
    private static final String CHINESE_LANGUAGE_CODE = "zh";
    /**
     * 获取低bit位权值
     * @param low 低bit位
     * @return 权值
     */
    public static int int2Bits(int low) {
        // Adds 2^i for each i below low, so low 3 gives 1+2+4 = 7; low of zero or less skips the
        // loop and gives 0.
        int sum = 0;
        for (int i = 0; i < low; i ++) {
            sum += Math.pow(2, i);
        }
        return sum;
    }

    public static boolean isChinese(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Only the language part is compared, so zh-CN and zh-TW both count as Chinese.
        return CHINESE_LANGUAGE_CODE.equals(language);
    }
    /**
     * 获取本地语言
     * @return 语言代码, 如 zh-CN
     */
    public static String getLanguage()
    {
        // If the default locale has no country, the result ends in a bare dash, such as "en-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }
}
