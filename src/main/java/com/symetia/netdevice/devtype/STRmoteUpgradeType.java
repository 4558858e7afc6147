/*
 * Maps the remote upgrade targets device, IPC and MCU to the integers 0, 1 and 2 that getValue
 * returns.
 */
package com.symetia.netdevice.devtype;

public enum STRmoteUpgradeType {

    UPGRADE_DEVICE(0),
    UPGRADE_IPC(1),
    UPGRADE_MCU(2);

    private int value;

    private STRmoteUpgradeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
