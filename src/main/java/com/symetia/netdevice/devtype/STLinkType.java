/*
 * Codes 0-4 are consecutive protocols, and LINK_MVSP stands apart at 128; getValue returns the
 * code, not the ordinal.
 */
package com.symetia.netdevice.devtype;

/**
 * Protocol a device is reached by. The app keeps the code of LINK_MVSP (128) for its vehicles.
 */
public enum STLinkType {

    LINK_N9M(0),
    LINK_MDVR(1),
    LINK_DVR(2),
    LINK_808(3),
    LINK_1078(4),
    LINK_MVSP(128); // the app logs in to every device with 128

    private int value;

    private STLinkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
