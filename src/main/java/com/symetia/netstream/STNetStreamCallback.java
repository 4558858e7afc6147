package com.symetia.netstream;

import com.symetia.netdevice.devtype.STNetDevMsgType;

/**
 * Messages of a live stream.
 */
public interface STNetStreamCallback {

    /**
     * @param type     message type
     * @param data     payload
     * @param length   payload length
     * @param handleID play handle the message belongs to
     */
    void netstreamCallback(STNetDevMsgType type, byte[] data, int length, int handleID);
}
