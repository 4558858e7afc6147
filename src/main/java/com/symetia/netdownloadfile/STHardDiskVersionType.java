/*
 * Gives each disk format a fixed integer through getValue, so VERSION1_0 is 0 and HARD2_0 is 1.
 */
package com.symetia.netdownloadfile;

/**
 * Black box format of the device's disk.
 */
public enum STHardDiskVersionType {

    VERSION1_0(0),
    HARD2_0(1);

    private int value;

    private STHardDiskVersionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
