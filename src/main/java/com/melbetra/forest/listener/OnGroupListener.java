/*
 * Callback that passes a channel count and video frame type.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.video.base.entity.VideoFrameType;

/**
 * 说明：更新视频通道信息
 */
public interface OnGroupListener {

    void updateChannel(int channelNum, VideoFrameType frameType);

}
