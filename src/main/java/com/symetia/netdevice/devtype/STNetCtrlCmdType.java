/*
 * Device power commands; getValue is the code sent.
 */
package com.symetia.netdevice.devtype;

public enum STNetCtrlCmdType {

    SHUTDOWN(0), // 关机
    REBOOT(1); // 重启

    private int value;

    private STNetCtrlCmdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
