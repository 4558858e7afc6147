package com.melbetra.forest.video.base.entity;

/**
 * 视频画面分割方式：单画面或四画面
 */
public enum VideoFrameType {
    SINGLE,
    GROUP_FOUR
}
