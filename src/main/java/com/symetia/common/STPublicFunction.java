/*
 * Helpers for logging the caller's method name and reading a little-endian number from a byte
 * array.
 */
package com.symetia.common;

public class STPublicFunction {

    /** Name of the calling method, for log lines. */
    public static String _FUNC_() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] _FUNC_, [2] the caller
        return trace.length > 2 ? trace[2].getMethodName() : "";
    }

    /** The first 8 bytes, little-endian (as the native side writes the decoder tag). */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        // Reading from the last byte down: {0x01, 0x02} gives 0x0201 = 513. The & 0xFF stops sign
        // extension, and shorter arrays use fewer bytes.
        for (int i = Math.min(8, bytes.length) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
