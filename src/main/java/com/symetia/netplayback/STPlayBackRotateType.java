/*
 * Holds a rotation and a mirror flag that are fixed at construction and have no setters, so
 * changing either one takes a new instance.
 */
package com.symetia.netplayback;

import com.symetia.common.STEnumType;

/**
 * Rotation and mirroring of one playback surface.
 */
public class STPlayBackRotateType {

    /**
     * May be null, because the constructor stores whatever it is given.
     */
    private STEnumType.STRotateType mRotateType;
    private boolean mirror;

    public STPlayBackRotateType(STEnumType.STRotateType rotateType, boolean mirror) {
        this.mRotateType = rotateType;
        this.mirror = mirror;
    }

    public STEnumType.STRotateType getmRotateType() {
        return mRotateType;
    }

    public boolean isMirror() {
        return mirror;
    }
}
