/*
 * Closes or opens AHD; getValue gives 0 or 1.
 */
package com.symetia.netdevice.devtype;

public enum STAHDOprType {

    AHD_CLOSE(0),
    AHD_OPEN(1);

    private int value;

    private STAHDOprType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
