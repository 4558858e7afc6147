/*
 * Kinds of files exported from a device, with codes 0-17 that follow declaration order. The nested
 * enum narrows an alarm export by category.
 */
package com.symetia.netdevice.devtype;

public enum STNetDevExportFileType {

    ALARM(0),
    CONFIG(1),
    USER(2),
    BLACKBOX(3),
    IMAGE(4),
    ROUTERLOG(5),
    MEATDATA(6),
    PRINTBACKUPFILE(7),
    GDSCONFIG_FILE(8),
    GPSSOURCE_FILE(9),
    EFENCE_FILE(10),
    HWTABLE_FILE(11),
    EVIDENCE_FILE(12),
    PASSENGER_FLOW_MDVR_FILE(13),
    PASSENGER_FLOW_FILE(14),
    P2_PARAM(15),
    CAMERA_CONFIG_FILE(16),
    EVIDENCE_DATA_FILE(17);

    private int value;

    private STNetDevExportFileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Alarm categories for an ALARM export; values 1-3 pick one category each.
     */
    public static enum STNetDevExportAlarmType {

        ALARM_ALL(0), // no DOWNALARM filter
        ALARM_IO(1),
        ALARM_VIDEO(2),
        ALARM_SAFETY(3);

        private int value;

        private STNetDevExportAlarmType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
