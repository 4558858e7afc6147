/*
 * Each group is a distinct bit, so groups combine into one mask: MODULE with NETWORK gives 0x5.
 */
package com.symetia.common;

/**
 * Status groups of QUERYDEVGENERALSTATUS. The value is the QMASK bit; ALL sends no mask.
 */
public enum STQueryStatusType {

    ALL(0),
    MODULE(0x1),
    STORAGE(0x2),
    NETWORK(0x4),
    IO(0x8);

    private int value;

    private STQueryStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
