/*
 * Declares recorded-video control for the shared device. Files are found by day or counted by
 * month, then opened onto one or more surfaces by channel and path. A running playback can be
 * paused, seeked, slowed, sped up, moved to another surface, captured or stopped, with audio
 * toggled per channel. A callback can be registered for playback events and removed again.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STNetPlaybackCallback;

public interface IPlaybackVideoBiz extends IBaseBiz {

    BackCapture captureImage(int chn, String name);

    String searchFileListByDay(int type, int year, int month, int day, String startTime, String endTime);

    void slowPlay();

    void setSpeed(int playSpeed);

    void openVoice(int chn);

    void closeVoice();

    void fastForward();

    String getPlaySpeedStr();

    int getPlaySpeed();

    void pause(boolean pause);

    void switchSurface(int chn, NativeSurfaceView nativeSurfaceView);

    public void stop();

    int queryByMonth(int type, int year, int month,String startTime,String endTime);

    /**
     * Unlike switchSurface, which moves one channel to a single surface, opening takes an array of
     * surfaces.
     */
    public int openPlayBack(final int chn,int type, STEnumType.STStreamType streamType, NativeSurfaceView[] playbackVideoShow, String filePath,
                            final Object tag);

    public void registerPlaybackCallback(STNetPlaybackCallback playbackCallback);

    public int seek(String seekTime);

    public void unRegisterPlaybackCallback(STNetPlaybackCallback playbackCallback);
}
