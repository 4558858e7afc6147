package com.melbetra.forest.listener;

import com.melbetra.forest.video.base.entity.VideoFrameType;

/**
 * 说明：视频布局改变时触发
 */
public interface OnVideoFrameChangedListener {

    /**
     * 视频帧数改变
     *
     * @param frameType 帧类型
     * @param channel   切换的通道
     */
    void onVideoFrameChangedListener(int channel,VideoFrameType frameType);
}
