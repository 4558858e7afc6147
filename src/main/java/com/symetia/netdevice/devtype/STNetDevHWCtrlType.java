/*
 * Whether to read, write or reset the HW settings; codes 0-2.
 */
package com.symetia.netdevice.devtype;

public enum STNetDevHWCtrlType {

    HW_GET(0),
    HW_SET(1),
    HW_RESET(2);

    private int value;

    private STNetDevHWCtrlType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
