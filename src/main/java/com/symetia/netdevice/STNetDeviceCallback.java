package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STNetDevMsgType;

/**
 * Messages a device sends after login (offline, talk state, ...).
 */
public interface STNetDeviceCallback {

    /**
     * @param type   message type
     * @param data   payload
     * @param length payload length
     * @param flag   device handle the message came from
     */
    void deviceMsgCallback(STNetDevMsgType type, byte[] data, int length, int flag);
}
