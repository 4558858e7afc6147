/*
 * Immutable result of a native command. composeResStr builds it from a raw reply buffer, and the
 * getters expose the code and the text.
 */
package com.symetia.common;

import java.nio.charset.StandardCharsets;

/**
 * Result of an SDK command: the native result code and the reply text.
 */
public class STResponseData {

    private int error;
    private String responseStr;

    public STResponseData(int error, String responseStr) {
        this.error = error;
        this.responseStr = responseStr;
    }

    /**
     * Wraps a result code and the reply the native side wrote into buf: the first len bytes,
     * cut at the first NUL, as text.
     */
    public static STResponseData composeResStr(long code, byte[] buf, Long len) {
        int end = 0;
        if (buf != null) {
            // A null len uses the whole buffer; otherwise len is clamped to 0..buf.length, so len
            // 100 on a 64-byte buffer reads at most 64.
            int limit = len == null ? buf.length : (int) Math.max(0, Math.min(len, buf.length));
            while (end < limit && buf[end] != 0) {
                end++;
            }
        }
        // A null buffer or a leading NUL gives "", never null; other replies are decoded as UTF-8.
        String text = end == 0 ? "" : new String(buf, 0, end, StandardCharsets.UTF_8);
        // The code is narrowed to int; bits above 32 are dropped.
        return new STResponseData((int) code, text);
    }

    public int getError() {
        return error;
    }

    public String getResponseStr() {
        return responseStr;
    }

    @Override
    public String toString() {
        return "STResponseData{error=" + error + ", response=" + responseStr + "}";
    }
}
