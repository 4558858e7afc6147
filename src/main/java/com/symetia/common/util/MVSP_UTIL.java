/*
 * Static readers for binary records. Each one advances the buffer past the field it reads, so
 * calls must follow the record's field order.
 */
package com.symetia.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

/**
 * Readers for the platform's binary records. Numbers are unsigned, in the buffer's own byte order.
 */
public class MVSP_UTIL {

    private static final Charset GBK = Charset.forName("GBK");

    public static int uint8(ByteBuffer buf) {
        // Masking widens to unsigned: byte 0xFF reads as 255, not -1.
        return buf.get() & 0xFF;
    }

    public static int uint16(ByteBuffer buf) {
        return buf.getShort() & 0xFFFF;
    }

    /**
     * Returns a long because unsigned 32-bit values above 0x7FFFFFFF do not fit in an int.
     */
    public static long uint32(ByteBuffer buf) {
        return buf.getInt() & 0xFFFFFFFFL;
    }

    /** len bytes of GBK text, cut at the first NUL. */
    public static String gbk(ByteBuffer buf, int len) {
        // Always consumes len bytes even when a NUL comes earlier, which keeps the following
        // fields aligned.
        byte[] bytes = new byte[len];
        buf.get(bytes);
        int end = 0;
        while (end < len && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, GBK);
    }

    /** A 6-byte BCD time yy MM dd HH mm ss (year 20yy), local time. */
    public static Date bcdDate(ByteBuffer buf) {
        int[] f = new int[6];
        for (int i = 0; i < 6; i++) {
            int b = buf.get() & 0xFF;
            // Each byte holds two decimal digits: 0x23 becomes 2*10 + 3 = 23.
            f[i] = (b >> 4) * 10 + (b & 0x0F);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        return calendar.getTime();
    }

    public static void skip(ByteBuffer buf, int n) {
        // Moving past the buffer's limit throws IllegalArgumentException from position().
        buf.position(buf.position() + n);
    }
}
