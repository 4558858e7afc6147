/*
 * Manages live preview streams, one STNetStream per channel number, all built on the shared
 * NetDevice singleton. getInstance keeps a single instance and replaces it whenever the requested
 * channel count or channel list differs from the stored ones. Each per-channel method looks up the
 * stream by its channel key and forwards the call. Stream message callbacks are registered
 * globally on RMNetSDK, not on individual streams.
 */
package com.melbetra.forest.biz;

import com.google.gson.Gson;
import com.melbetra.forest.base.entity.NetDevice;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netstream.STNetStream;
import com.symetia.netstream.STNetStreamCallback;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmiddleware.RMNetSDK;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewBizImpl extends BaseBiz implements IPreviewBiz {

    private static PreviewBizImpl instance = null;
    private static int mChannelNum;
    private String TAG = PreviewBizImpl.class.getSimpleName();
    /**
     * Keyed by channel number, with entries made only in the constructor. A channel outside the
     * constructor's list has no entry here.
     */
    private Map<Integer, STNetStream> stNetStreamMap = new ConcurrentHashMap<>();
    private Gson mGson = new Gson();
    private List<Integer> mChannelList;

    private PreviewBizImpl(int channelNum, List<Integer> channelList) {
        NetDevice mNetDevice = NetDevice.newSingletonInstance();
        mChannelNum = channelNum;
        mChannelList = channelList;
        // One stream object per listed channel; a duplicate number in the list replaces the
        // earlier entry, so only one stream exists per key.
        for (Integer index : channelList) {
            stNetStreamMap.put(index, new STNetStream(mNetDevice));
        }
    }

    /**
     * List.equals compares order as well as values, so [1, 2] followed by [2, 1] also builds a new
     * instance with new streams.
     */
    public static PreviewBizImpl getInstance(int channelNum, List<Integer> channelList) {
        // Rebuilt when the channel count or the channel numbers change.
        if (instance == null || mChannelNum != channelNum || !channelList.equals(instance.mChannelList)) {
            instance = new PreviewBizImpl(channelNum, channelList);
        }
        return instance;
    }


    @Override
    public int openStream(int channel, STEnumType.STStreamType mVideoType, NativeSurfaceView nativeSurfaceView,
                          boolean audio) {
        LogManager.d(TAG, "openStream channel is " + channel);
        // A zero native pointer means the surface has no native side to render into, so the stream
        // is not opened and -1 is returned.
        if (nativeSurfaceView == null || nativeSurfaceView.getNativePoint() == 0) {
            return -1;
        }
        return stNetStreamMap.get(channel).openStream(channel, mVideoType, nativeSurfaceView);
    }

    @Override
    public void registerStreamMsgCallback(STNetStreamCallback streamCallback) {
        // Registration is SDK-wide, so one callback receives messages for every channel's stream.
        RMNetSDK.registerStreamMsgCallback(streamCallback);
    }

    @Override
    public void unRegisterStreamMsgCallback(STNetStreamCallback streamCallback) {
        RMNetSDK.unregisterStreamMsgCallback(streamCallback);
    }

    /**
     * Closes only the stream; closeStream below also turns the sound off first.
     */
    @Override
    public int stop(int channel) {
        LogManager.d(TAG, "closeStream channel is " + channel);
        return stNetStreamMap.get(channel).closeStream();
    }

    @Override
    public void pauseVideo(int channel, boolean flag) {
        if (isLegalChannel(channel)) {
            stNetStreamMap.get(channel).pauseStream(flag);
        }
    }

    @Override
    public int closeStream(int channel) {
        if (isLegalChannel(channel)) {
            // Sound is closed before the stream so no audio is left running on a stream that is
            // being torn down.
            stNetStreamMap.get(channel).closeSound();
            return stNetStreamMap.get(channel).closeStream();
        }
        return -1;
    }

    @Override
    public BackCapture.PicInfo captureImage(int channel, String captureFileName) {
        STResponseData data = stNetStreamMap.get(channel).grabLocalPicture(captureFileName);
        try {
            String responseStr = data.getResponseStr();
            // A null reply is turned into a JSONException so that it takes the same fallback path
            // as bad JSON and yields an empty PicInfo.
            if (responseStr == null) {
                throw new JSONException("no response string");
            }
            // The PARAM object is turned back into text and mapped onto PicInfo by Gson; a reply
            // without PARAM also lands in the catch.
            JSONObject pic = new JSONObject(responseStr);
            JSONObject object = pic.getJSONObject("PARAM");
            return mGson.fromJson(object.toString(),
                    BackCapture.PicInfo.class);
        } catch (JSONException e) {
            LogManager.e(TAG, e.getMessage());
            LogManager.d(TAG, "capture captureImage channel is " + channel);
            return new BackCapture.PicInfo();
        }
    }

    @Override
    public void switchStream(int channel, STEnumType.STStreamType mainStream, boolean audio) {
        if (isLegalChannel(channel)) {
            stNetStreamMap.get(channel).switchStream(mainStream);
        }
    }

    @Override
    public int changedSurface(int channel, NativeSurfaceView nativeSurfaceView, STEnumType.STStreamType mainStream, boolean audio) {
        // The stream type is switched before the surface is moved. A surface whose native pointer
        // is zero gets neither call and returns -1.
        if (nativeSurfaceView.getNativePoint() != 0) {
            stNetStreamMap.get(channel).switchStream(mainStream);
            return  stNetStreamMap.get(channel).switchSurface(nativeSurfaceView);
        }
        return -1;
    }

    @Override
    public void openVoice(int channel) {
        LogManager.d("setSound", "openVoice == " + channel);
        if (isLegalChannel(channel)) {
            stNetStreamMap.get(channel).openSound();
        }
    }

    @Override
    public void closeVoice() {
        // Turns sound off on every configured channel, not just the one that was opened with
        // openVoice.
        for (Integer integer : mChannelList) {
            stNetStreamMap.get(integer).closeSound();
        }
    }

    private boolean isLegalChannel(int channel) {
        return true;
    }

}
