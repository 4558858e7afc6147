/*
 * Quick or full storage format, codes 0 and 1.
 */
package com.symetia.netdevice.devtype;

public enum STNetDevFormatType {

    FORMAT_QUICK(0),
    FORMAT_FULL(1);

    private int value;

    private STNetDevFormatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
