/*
 * Selects main or mirror storage; getValue is the DISKTYPE code.
 */
package com.symetia.common;

/**
 * Storage searched or played back (DISKTYPE).
 */
public enum STSearchDiskType {

    DISK(0),
    MIRROR_DISK(1);

    private int value;

    private STSearchDiskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
