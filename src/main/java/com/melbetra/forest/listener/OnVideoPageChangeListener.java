/*
 * Callback that reports a frame type, an index and a channel count.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.video.base.entity.VideoFrameType;

/**
 * 说明：实时视频界面切换事件
 */
public interface OnVideoPageChangeListener {

    void onVideoPageChangeListener(VideoFrameType frameType, int index, int channelNum);

}
