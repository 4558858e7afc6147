/*
 * Kinds of files sent to a device. The numbering is separate from export: CONFIG is 0 here but 1
 * there.
 */
package com.symetia.netdevice.devtype;

public enum STNetDevImportFileType {

    CONFIG(0),
    GDSCONFIG_FILE(1),
    EFENCE_FILE(2),
    HWTABLE_FILE(3),
    EVIDENCE_FILE(4),
    DRIVER_RESP_SURE(5),
    CAMERA_CONFIG_FILE(6);

    private int value;

    private STNetDevImportFileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
