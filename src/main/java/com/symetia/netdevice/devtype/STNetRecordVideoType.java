/*
 * Maps the record kinds all, normal and alarm to the integers 0, 1 and 2 that getValue returns.
 */
package com.symetia.netdevice.devtype;

public enum STNetRecordVideoType {

    RECORD_ALL(0),
    RECORD_NORMAL(1),
    RECORD_ALARM(2);

    private int value;

    private STNetRecordVideoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
