/*
 * Thin wrappers over android.util.Log; String.valueOf passes the text "null" instead of a null
 * message.
 */
package com.symetia.common;

import android.util.Log;

/**
 * Log output of the SDK layer.
 */
public class STLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
