/*
 * Selects the ADAS or DSM external device, codes 0 and 1.
 */
package com.symetia.netdevice.devtype;

public enum STExternDevType {

    EXTERN_ADAS(0),
    EXTERN_DSM(1);

    private int value;

    private STExternDevType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
