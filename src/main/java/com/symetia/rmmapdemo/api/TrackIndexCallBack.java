package com.symetia.rmmapdemo.api;

/**
 * Reports the current track point index during playback.
 */
public interface TrackIndexCallBack {

    /**
     * 轨迹回调
     *
     * @param index 返回轨迹点
     */
    public abstract void callback(int index);
}
