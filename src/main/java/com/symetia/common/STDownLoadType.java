/*
 * Playback or download choice; getValue is the code sent.
 */
package com.symetia.common;

/**
 * What a remote-play request is for (DOWNLOADTYPE).
 */
public enum STDownLoadType {

    PLAYBACK(0),
    DOWNLOAD(1);

    private int value;

    private STDownLoadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
