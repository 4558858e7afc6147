/*
 * Hands out one shared STNetDevice subclass instance, created on the first newSingletonInstance
 * call. A second null check inside a class lock means that concurrent first calls construct only
 * one instance.
 */
package com.melbetra.forest.base.entity;

import com.symetia.netdevice.STNetDevice;

public class NetDevice extends STNetDevice {

    private static NetDevice mNetDevice = null;

    private NetDevice() {

    }

    public static NetDevice newSingletonInstance() {
        if (mNetDevice == null) {
            synchronized (NetDevice.class) {
                if (mNetDevice == null) {
                    mNetDevice = new NetDevice();
                }
            }
        }
        return mNetDevice;
    }
}
