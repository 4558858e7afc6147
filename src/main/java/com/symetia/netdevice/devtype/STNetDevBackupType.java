/*
 * Backup file kinds, with codes 0-5 in declaration order.
 */
package com.symetia.netdevice.devtype;

public enum STNetDevBackupType {

    ALL(0),
    RECORDFILE(1),
    AVI(2),
    MP4(3),
    BLACKBOX(4),
    FTP(5);

    private int value;

    private STNetDevBackupType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
