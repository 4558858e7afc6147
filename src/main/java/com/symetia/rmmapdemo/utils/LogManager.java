/*
 * Forwards debug, error and verbose messages to android.util.Log, using the tag LogManager when
 * none is given.
 */
package com.symetia.rmmapdemo.utils;

import android.util.Log;

/**
 * The app's log output.
 */
public class LogManager {

    private static final String TAG = "LogManager";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
