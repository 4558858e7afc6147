/*
 * Storage medium code: HDD is 0 and SD is 1.
 */
package com.symetia.netdevice.devtype;

public enum STNetDevDiskType {

    HDD(0),
    SD(1);

    private int value;

    private STNetDevDiskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
