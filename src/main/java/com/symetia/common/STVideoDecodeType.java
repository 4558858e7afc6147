/*
 * Decoder choice plus one process-wide current setting, which starts as soft decoding.
 */
package com.symetia.common;

/**
 * Decoder the native side uses for video (DECODETYPE); one setting for the whole SDK.
 */
public enum STVideoDecodeType {

    SOFT_DECODE(0),
    HARD_DECODE(1);

    private int value;

    /**
     * volatile, so a change made on one thread is seen by the next read on any thread.
     */
    private static volatile STVideoDecodeType sDecodeType = SOFT_DECODE;

    private STVideoDecodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static STVideoDecodeType getDecodeType() {
        return sDecodeType;
    }

    public static void setDecodeType(STVideoDecodeType type) {
        sDecodeType = type;
    }
}
