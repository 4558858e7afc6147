/*
 * Gives each upgrade file kind of a net device a fixed integer base, with a nested enum for the P2
 * numbers 1 to 4. A caller reads a base with getValue and adds a channel or P2 value to it, so
 * UPGRADE_P2 with P2_3 gives 35003 and UPGRADE_IPC with channel 2 gives 11002.
 */
package com.symetia.netdevice.devtype;

/**
 * The value is added to a channel or P2 number to form a task's SSRC, so values lie 1000 apart
 * and clear of the other task counters of STNetDevice.
 */
public enum STNetDevUpgradeFileType {

    UPGRADE_IPC(11000),
    UPGRADE_CP4(23000),
    UPGRADE_4G(24000),
    UPGRADE_GDS(25000),
    UPGRADE_OBD(26000),
    UPGRADE_RWATCH(27000),
    UPGRADE_PRINTER(28000),
    UPGRADE_DSM_PARAM(29000),
    UPGRADE_SERVER_PARAM(30000),
    UPGRADE_IPC_PARAM(31000),
    UPGRADE_CANBOX(32000),
    UPGRADE_SLALARM(33000),
    UPGRADE_GPS(34000),
    UPGRADE_P2(35000),
    UPGRADE_P2TOF(36000);

    /**
     * Set once by the constructor; no code here changes it.
     */
    private int value;

    private STNetDevUpgradeFileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static enum STNetDeviceP2Type {

        P2_1(1),
        P2_2(2),
        P2_3(3),
        P2_4(4);

        private int value;

        private STNetDeviceP2Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
