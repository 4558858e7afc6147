/*
 * Declares live-view control per channel: open a stream onto a surface with a chosen stream type
 * and audio flag, move it to another surface, switch stream type, pause, toggle audio, capture a
 * picture, and close or stop it. A callback for stream messages can be registered and removed.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netstream.STNetStreamCallback;

public interface IPreviewBiz extends IBaseBiz{
    int closeStream(int chn);

    int openStream(int chn, STEnumType.STStreamType streamType, NativeSurfaceView nativeSurfaceView, boolean audio);

    int changedSurface(int chn, NativeSurfaceView nativeSurfaceView, STEnumType.STStreamType subStream, boolean audio);

    void switchStream(int screenFull, STEnumType.STStreamType subStream, boolean audio);

    void openVoice(int chn);

    void closeVoice();

    void pauseVideo(int chn, boolean isPause);

    int stop(int chn);

    BackCapture.PicInfo captureImage(int chn, String fileName);

    void unRegisterStreamMsgCallback(STNetStreamCallback streamCallback);

    void registerStreamMsgCallback(STNetStreamCallback streamCallback);

}
