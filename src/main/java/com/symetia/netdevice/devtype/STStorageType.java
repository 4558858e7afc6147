/*
 * Maps the storage places device, USB and SD to the integers 0, 1 and 2 given by getValue.
 */
package com.symetia.netdevice.devtype;

public enum STStorageType {

    STORAGE_DEVICE(0),
    STORAGE_USB(1),
    STORAGE_SD(2);

    private int value;

    private STStorageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
