/*
 * Online-status enum that pairs each constant with a fixed int code, OFFLINE 0, ONLINE 1 and
 * UNKNOW 2, read back through get().
 */
package com.symetia.rmmapdemo.entity;

/**
 * 在线离线状态
 */
public enum LineState {
    OFFLINE(0),
    ONLINE(1),
    UNKNOW(2);

    private int type;

    LineState(int type) {
        this.type = type;
    }

    public int get() {
        return type;
    }
}
