/*
 * No encryption (0) or AES (1); getValue is the code sent.
 */
package com.symetia.netdevice.devtype;

public enum STEncryType {

    ENCRYPT_NONE(0),
    ENCRYPT_AES(1);

    private int value;

    private STEncryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
