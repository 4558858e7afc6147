/*
 * Wraps the native playback and search SDK objects so the app can browse recordings on one device
 * and play them back. The two search methods call the SDK and pull single values out of its JSON
 * replies, returning fixed fallback values when a reply is empty or malformed. The playback
 * methods forward to one static STNetPlayback built on the shared NetDevice singleton.
 * `openPlayBack` must run first: it sets `isPlay`, which `fastForward`, `slowPlay`, `seek` and
 * `pause` check before doing anything. `stop` clears that flag and resets the speed index.
 */
package com.melbetra.forest.biz;

import com.google.gson.Gson;
import com.melbetra.forest.base.entity.NetDevice;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STDownLoadType;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.netplayback.STNetPlayback;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netsearch.STNetSearch;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackVideoImpl implements IPlaybackVideoBiz {

    private static final String TAG = PlaybackVideoImpl.class.getSimpleName();

    private STNetSearch stNetSearch;
    // 倍速基准
    private int mCurrentItem = 4;
    /**
     * Both statics are created once, when the class loads, so every call in this class drives the
     * same device and player.
     */
    private static NetDevice mNetDevice = NetDevice.newSingletonInstance();
    private static STNetPlayback mStNetPlayback = new STNetPlayback(mNetDevice);
    private static PlaybackVideoImpl instance = null;
    /**
     * True from openPlayBack until stop; while false, speed changes and pause are ignored and seek
     * returns -1.
     */
    private boolean isPlay;
    private Gson mGson = new Gson();

    /**
     * 播放倍速档位，负数表示 1/n 倍速
     */
    private final static int[] ITEM = {-16, -8, -4, -2, 1, 2, 4, 8, 16};

    private PlaybackVideoImpl() {
        stNetSearch = new STNetSearch(mNetDevice);
        LogManager.d(TAG, "mStNetPlayback PlaybackVideoImpl hashcode is " + mStNetPlayback.hashCode());
    }

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * still construct only one instance.
     */
    public static PlaybackVideoImpl getInstance() {
        if (instance == null) {
            synchronized (PlaybackVideoImpl.class) {
                if (instance == null) {
                    //创建对象
                    instance = new PlaybackVideoImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int queryByMonth(int channel, int year, int month, String startTime, String endTime) {
        // Zero is returned for an empty reply, for any missing key and for any parse error, so
        // callers cannot tell these cases apart from a real zero result.
        int result = 0;
        //如果未查询到，则为0
        STResponseData stResponseData = stNetSearch.searchMVSPCalendarByMonth(channel, year, month, startTime,
                endTime);
        String responseStr = stResponseData.getResponseStr();
        if (StringUtil.isEmpty(responseStr)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            if (!jsonObject.has("PARAM")) {
                return result;
            }
            JSONObject queryResult = jsonObject.getJSONObject("PARAM");
            if (!queryResult.has("CALENDARS")) {
                return result;
            }
            JSONArray calendars = queryResult.getJSONArray("CALENDARS");
            // Only the first calendar entry is read; an empty CALENDARS array throws JSONException
            // here, which the catch turns into 0.
            JSONObject object = calendars.getJSONObject(0);
            if (!object.has("RESULT")) {
                return result;
            }
            return object.getInt("RESULT");
        } catch (JSONException e) {
            LogManager.e(TAG, "queryByMonth " + e.getMessage());
            return result;
        }
    }

    @Override
    public String searchFileListByDay(int channel, int year, int month, int day, String startTime, String endTime) {
        STResponseData stResponseData = stNetSearch.searchMVSPCalendarByDay(channel, year, month, day,
                startTime, endTime);
        String responseStr = stResponseData.getResponseStr();
        // A null reply or a missing PARAM or TIMESEGLIST key gives null, while unparsable JSON
        // gives an empty string from the catch below.
        if (responseStr == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            if (!jsonObject.has("PARAM")) {
                return null;
            }
            JSONObject queryResult = jsonObject.getJSONObject("PARAM");
            if (!queryResult.has("TIMESEGLIST")) {
                return null;
            }
            return queryResult.getString("TIMESEGLIST");
        } catch (JSONException e) {
            LogManager.e(TAG, "searchFileListByDay " + e.getMessage());
            return "";
        }
    }

    @Override
    public int openPlayBack(int channel, int streamType, STEnumType.STStreamType stStreamType, NativeSurfaceView[] surfaceView,
                            String startTime, Object fileParam) {
        // The flag is set before the SDK open call, whatever code that call returns.
        isPlay = true;
        // A List is cast to MVSPTimeSeg segments and opened as PLAYBACK from disk. Any other value
        // is cast to String, so a null is passed on as null and any other type throws
        // ClassCastException.
        if (fileParam instanceof List) {
            return mStNetPlayback.MVSPOpenPlayback(channel, streamType, stStreamType, STDownLoadType.PLAYBACK,
                    surfaceView, startTime, STSearchDiskType.DISK, MangroveUtils.castList(fileParam, MVSPTimeSeg.class));
        } else {
            return mStNetPlayback.openPlayback(channel, stStreamType, surfaceView, startTime, (String) fileParam,
                    STSearchDiskType.DISK);
        }
    }

    @Override
    public void openVoice(int channel) {
        mStNetPlayback.openSound(channel);
    }

    @Override
    public void closeVoice() {
        mStNetPlayback.closeSound();
    }

    @Override
    public void stop() {
        // Index 4 is 1x in ITEM, so the next session starts at normal speed. The player is not
        // told; only the stored index changes.
        mCurrentItem = 4;
        isPlay = false;
        mStNetPlayback.stopRemotePlay();
    }

    @Override
    public void fastForward() {
        if (!isPlay) {
            return;
        }
        // Stops at the last index, which is 16x. For example, from 1x at index 4 one call moves to
        // index 5 and sends 2 to the player.
        if (mCurrentItem == ITEM.length - 1) {
            return;
        }
        mCurrentItem += 1;
        setSpeed(ITEM[mCurrentItem]);
    }

    @Override
    public void slowPlay() {
        if (!isPlay) {
            return;
        }
        // Stops at index 0, which is 1/16x. For example, from index 4 one call moves to index 3
        // and sends -2.
        if (mCurrentItem == 0) {
            return;
        }
        mCurrentItem -= 1;
        setSpeed(ITEM[mCurrentItem]);
    }

    /**
     * Sends the value straight to the player without moving mCurrentItem, so getPlaySpeed and
     * getPlaySpeedStr reflect only steps made through fastForward and slowPlay.
     */
    @Override
    public void setSpeed(int speed) {
        mStNetPlayback.remotePlayHighSpeed(speed);
    }

    @Override
    public int getPlaySpeed() {
        return ITEM[mCurrentItem];
    }

    @Override
    public String getPlaySpeedStr() {
        // Negative entries become fractions: -4 gives "1/4", while 8 gives "8".
        return ITEM[mCurrentItem] < 0 ? "1/" + Math.abs(ITEM[mCurrentItem]) : String.valueOf(ITEM[mCurrentItem]);
    }

    @Override
    public int seek(String playTime) {
        // -1 means playback was never opened or was stopped; other values come from the SDK seek
        // call.
        if (!isPlay) {
            return -1;
        }
        return mStNetPlayback.remotePlaySeek(playTime);
    }

    @Override
    public void registerPlaybackCallback(STNetPlaybackCallback playbackCallback) {
        mStNetPlayback.registerPlaybackMsgCallback(playbackCallback);
    }

    @Override
    public void unRegisterPlaybackCallback(STNetPlaybackCallback playbackCallback) {
        mStNetPlayback.unregisterPlaybackMsgCallback(playbackCallback);
    }

    @Override
    public void pause(boolean isPause) {
        if (!isPlay) {
            return;
        }
        LogManager.d(TAG, "MultiPlayPause(" + isPause + ")");
        mStNetPlayback.remotePlayPause(isPause);
    }

    @Override
    public BackCapture captureImage(int channel, String path) {
        STResponseData data = mStNetPlayback.grabLocalPlaybackPicture(channel, path);
        // A null SDK reply yields an empty BackCapture; otherwise the whole response string is
        // mapped onto BackCapture by Gson.
        if (data == null) {
            return new BackCapture();
        } else {
            return mGson.fromJson(data.getResponseStr(), BackCapture.class);
        }
    }

    @Override
    public void switchSurface(int channel, NativeSurfaceView nativeSurfaceView) {
        mStNetPlayback.switchSurface(channel, nativeSurfaceView);
    }

}
