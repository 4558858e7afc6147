/*
 * Abstract track-playback contract: subclasses draw whole tracks and separate real-time tracks,
 * then play, pause, stop, seek and change speed per track index. The state held here is three
 * listeners set from outside: the TrackIndexCallBack that receives an index, the progress listener
 * that receives RMGPSData, and the marker click listener. prepare takes untyped varargs, so its
 * argument layout is fixed by each implementation.
 */
package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;

/**
 * 视频轨迹线路相关接口
 */
public abstract class TrackInfoMap {

    /**
     * Public and null until setCallback is called; subclasses report a track point index through
     * it.
     */
    public TrackIndexCallBack callback;
    /**
     * Protected, unlike the other two listeners, so only subclasses and same-package code read it.
     */
    protected OnMyMarkerClickListener onMarkerClickListener;

    public void setCallback(TrackIndexCallBack callback1) {
        this.callback = callback1;
    }

    /**
     * 跟新进度条监听
     */
    public OnUpdateTrackTimeListener onUpdateTrackTimeListener;

    public void setOnUpdateTrackTimeListener(OnUpdateTrackTimeListener onUpdateTrackTimeListener) {
        this.onUpdateTrackTimeListener = onUpdateTrackTimeListener;
    }

    public void setOnMarkerClickListener(OnMyMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    public interface OnUpdateTrackTimeListener {

        void onUpdateTrackTime(RMGPSData rmGPSData);
    }

    /**
     * Arguments arrive as Object varargs with no type checking; callers and the subclass must
     * agree on their order and types.
     */
    public abstract void prepare(Object... args);
    
    public abstract void setMarker(RMGPSPoint startGPSPoint, int resource);


    public abstract void addTrack(final RMTrack track);

    /**
     * 删除轨迹
     */
    public abstract void removeTrack(int data);

    /**
     * 隐藏显示轨迹
     */
    public abstract void showOrHidenTrack(int data, boolean show);

    /**
     * 添加独立轨迹
     *
     * @param track 独立轨迹
     */
    public abstract void addRealTimeTrack(final RMTrack track);

    /**
     * 删除独立轨迹
     */
    public abstract void removeRealTimeTrack(int index);

    /**
     * 添加轨迹列表
     */
    public abstract void addRealTimeRMGPSData(int index, RMGPSData rmGPSData);

    /**
     * 播放轨迹
     *
     * @param time 播放tyme毫秒轨迹
     */
    public abstract void playTrack(int type, int time);

    /**
     * 暂停
     *
     * @param isSeek 是否处于拖动播放
     */
    public abstract void pause(int index, boolean isSeek);

    /**
     * 开始播放
     */
    public abstract void play(int index);

    /**
     * 停止播放
     */
    public abstract void stop(int index);

    /**
     * 设置轨迹播放速度
     *
     * @param change false 是从上一速度升速
     */
    public abstract void setSpeed(int index, int speed, boolean change);

    /**
     * 拖动轨迹进度条
     */
    public abstract void seekTrack(int index, boolean play);

    /**
     * Takes an explicit seek value for the track at index, whereas seekTrack takes only a play
     * flag.
     */
    public abstract void setpTrackProcess(int index, int seek);

}
