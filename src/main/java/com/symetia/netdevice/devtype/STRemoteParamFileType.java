/*
 * Maps the parameter file kinds all, device and camera to the integers 0, 1 and 2, read through
 * getValue.
 */
package com.symetia.netdevice.devtype;

public enum STRemoteParamFileType {

    PARAM_ALL(0),
    PARAM_DEVICE(1),
    PARAM_CAMERA(2);

    private int value;

    private STRemoteParamFileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
