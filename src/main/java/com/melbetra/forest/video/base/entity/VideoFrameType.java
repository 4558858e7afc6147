/*
 * Defines two layouts, each mapped to its pane count, which get() returns.
 */
package com.melbetra.forest.video.base.entity;

/**
 * 视频画面分割方式：单画面或四画面；get() 是存入 Account 的整型值（画面数）
 */
public enum VideoFrameType {
    SINGLE(1),
    GROUP_FOUR(4);

    private final int value;

    VideoFrameType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
