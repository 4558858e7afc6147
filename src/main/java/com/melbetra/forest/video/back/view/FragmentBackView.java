/*
 * Plays recorded video per channel through the IPlaybackVideoBiz singleton and reacts to its
 * playback callbacks. Surfaces report creation with PlayChannelEvent: in four-frame mode, once
 * every channel has reported, groupVideoPlay runs after a one-second delay; in single mode,
 * singleVideoPlay handles the named channel. Both read isOpenStreamTag per channel: already-opened
 * channels only get their surface switched, and the rest are opened together by openStreamTask on
 * an io thread, with results handled back on the main thread. Callbacks in JSON either resize a
 * frame or report the current playback time, and recycle stops the stream and posts CloseStream.
 */
package com.melbetra.forest.video.back.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.IPlaybackVideoBiz;
import com.melbetra.forest.biz.PlaybackVideoImpl;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.fragment.BaseVideoFragment;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回放视频的fragment
 */
public class FragmentBackView extends BaseVideoFragment implements STNetPlaybackCallback {

    private static final String TAG = FragmentBackView.class.getSimpleName();

    /**
     * Values for openStreamTask's flag: OPEN_STREAM opens the given channels, and any other value
     * stops playback.
     */
    private static final int OPEN_STREAM = 0;

    private static final int CLOSE_STREAM = 1;

    /**
     * Set in onCreate; until then the public control methods return early or return defaults.
     */
    private IPlaybackVideoBiz mPlaybackVideoBiz;

    private ServerUtils mServerUtils = ServerUtils.getInstance();

    private boolean isS17Device;// S17设备回放使用结束时间，否则使用时间段


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
        // Read once at creation; it decides whether openPlayBack gets mEndTime or mMvspTimeSegs as
        // its last argument.
        isS17Device = mServerUtils.isS17();
        registerEventBus();
    }

    @Override
    public void doBusiness(Context mContext) {
        super.doBusiness(mContext);
        addFragment(mVideoFrameType, mAccount, mChannelInfoStates, sMaxChannels);
    }

    /**
     * channelStates is cast to Serializable, so the list passed in must be a serializable
     * implementation such as ArrayList, or the cast throws ClassCastException.
     */
    public static FragmentBackView getInstance(Account account, List<ChannelInfo> channelStates,
                                               String startTime, String endTime, String mvspTimeSegs) {
        FragmentBackView fragment = new FragmentBackView();
        Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putSerializable("channelstatus", (Serializable) channelStates);
        args.putString("startTime", startTime);
        args.putString("endTime", endTime);
        args.putSerializable("mvspTimeSegs", mvspTimeSegs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void addFragment(VideoFrameType type, Account account, List<ChannelInfo> channelStates, int sMaxChannels) {
        super.addFragment(type, account, channelStates, sMaxChannels);
        // After the base adds the frames, focus is reapplied so the focused channel's voice opens
        // unless muted.
        setFocusChannel(mFocusChannelIndex);
    }

    @Override
    public void onVideoFrameDoubleTapListener(MessageEvent.DoubleTapEvent event) {
        super.onVideoFrameDoubleTapListener(event);
        setFocusChannel(mFocusChannelIndex);
    }

    @Override
    public void onVideoPageChangeListener(MessageEvent.PageChangeEvent event) {
        super.onVideoPageChangeListener(event);
        setFocusChannel(mFocusChannelIndex);

        // When the page turns to a single frame, the focused channel's number, not its index, is
        // played.
        VideoFrameType videoFrameType = event.getVideoFrameType();
        if (VideoFrameType.SINGLE == videoFrameType) {
            int channelNumber = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
            singleVideoPlay(channelNumber);
        }

    }


    @Override
    public void onVideoFrameFocusListener(MessageEvent.FocusEvent event) {
        super.onVideoFrameFocusListener(event);
        setFocusChannel(mFocusChannelIndex);
    }

    @Override
    protected void setFocusChannel(int index) {
        super.setFocusChannel(index);
        if (!isMute) {
            // The channel comes from mChannelInfoStates at mFocusChannelIndex after the base call;
            // for example, if index 1 holds channel 5, openVoice(5) is called.
            int channelXor = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
            mPlaybackVideoBiz.openVoice(channelXor);
        }
    }

    /**
     * 多画面播放：已打开流的通道切换画面，未打开的通道统一申请流
     */
    private void groupVideoPlay() {
        // Collects only the surfaces of channels that still need a stream, in channel-list order.
        List<VideoSurfaceView> surfaceViews = new ArrayList<>();

        // Without the view pager there are no frames, so nothing is played or requested.
        if (mBaseFragmentViewPager == null) {
            return;
        }

        resetChannelName();

        int i;
        int channel;

        boolean isSignApply = false;//是否执行申请流的操作
        // Each of the first mChannelCount entries gets its surface stored in mNativeSurfaceViews,
        // whether or not the channel can play.
        for (i = 0; i < mChannelCount; i++) {
            channel = mChannelInfoStates.get(i).getChannel();

            VideoSurfaceView videoSurfaceView = getGroupSurfaceView(channel);
            mNativeSurfaceViews[i] = videoSurfaceView;
            if (isCanPlay(channel)) {
                // A null entry means the channel was never requested; it is treated the same as
                // false.
                Boolean acquire = isOpenStreamTag.get(channel);
                if (acquire == null || !acquire) {
                    surfaceViews.add(videoSurfaceView);
                    // The channel is marked open before the request runs; the error handler in
                    // openStreamTask sets it back to false.
                    isOpenStreamTag.put(channel, true);
                    GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTag);
                    isSignApply = true;
                } else {
                    /**
                     *  是否播画面、切通道
                     */
                    switchSurface(channel, videoSurfaceView);
                    int channelNumber = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
                    // When the already-open channel is the focused one, focus is reapplied so its
                    // voice opens.
                    if (channel == channelNumber) {
                        setFocusChannel(mFocusChannelIndex);
                    }
                }
            }
        }
        // With nothing new to open, no request is made and no loading indicator appears.
        if (!isSignApply)
            return;

        // The whole mVisibleChannel mask is passed, while the list holds only the newly collected
        // surfaces.
        openStreamTask(OPEN_STREAM, mVisibleChannel, surfaceViews);
    }

    /**
     * 单画面播放：仅处理当前焦点通道，已打开流则切换画面，否则申请流
     */
    private void singleVideoPlay(int channel) {

        // Without a single-frame surface for this channel, nothing is played and the map is not
        // republished.
        VideoSurfaceView videoSurfaceView = getSingleSurfaceView(channel);
        if (videoSurfaceView == null) {
            return;
        }
        List<VideoSurfaceView> surfaceViews = new ArrayList<>();

        if (isCanPlay(channel)) {
            int channelNumber = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
            // Only the focused channel is opened; any other channel falls through and only
            // republishes the map.
            if (channel == channelNumber) {
                Boolean acquire = isOpenStreamTag.get(channel);
                if (acquire == null || !acquire) {
                    isOpenStreamTag.put(channel, true);
                    surfaceViews.add(videoSurfaceView);
                    // One bit per channel: channel 3 gives 1 << 3 = 8, binary 1000.
                    int channelMask = 1 << channel;
                    openStreamTask(OPEN_STREAM, channelMask, surfaceViews);
                } else {
                    switchSurface(channel, videoSurfaceView);
                    // Returns early because the map is unchanged on this path.
                    return;
                }
            }
        }
        // Reached after a new open request, or when the channel can't play or isn't focused.
        GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTag);
    }

    /**
     * 切换通道画面
     */
    private void switchSurface(int channel, NativeSurfaceView videoSurfaceView) {
        mPlaybackVideoBiz.switchSurface(channel, videoSurfaceView);
    }

    public void unRegisterCallback() {
        if (mPlaybackVideoBiz == null)
            return;
        // Paired with registerCallback, which openStreamTask calls after opening; recycle calls
        // this before stopping the stream.
        mPlaybackVideoBiz.unRegisterPlaybackCallback(this);
    }

    public void registerCallback() {
        if (mPlaybackVideoBiz == null)
            return;
        mPlaybackVideoBiz.registerPlaybackCallback(this);
    }

    public void slowPlay() {
        if (mPlaybackVideoBiz == null)
            return;
        mPlaybackVideoBiz.slowPlay();
    }

    public void fastPlay() {
        if (mPlaybackVideoBiz == null)
            return;
        mPlaybackVideoBiz.fastForward();
    }

    public void pausePlay(boolean isPause) {
        if (mPlaybackVideoBiz == null)
            return;
        // Stored so that onResume can restore the same state instead of always resuming.
        this.isPause = isPause;
        mPlaybackVideoBiz.pause(isPause);
    }

    public String getPlaySpeedStr() {
        if (mPlaybackVideoBiz == null)
            return "";
        // Returns an empty string until the biz object exists.
        return mPlaybackVideoBiz.getPlaySpeedStr();
    }

    /**
     * @param position 当前时间s %02d:%02d:%02d
     */
    public int seek(String position) {
        // -1 signals that no biz object exists; otherwise the biz result is passed through.
        if (mPlaybackVideoBiz == null)
            return -1;
        return mPlaybackVideoBiz.seek(position);
    }

    /**
     * 截图
     */
    public BackCapture captureImage(String path) {
        if (mPlaybackVideoBiz == null)
            return new BackCapture();
        // The capture covers the whole mVisibleChannel mask; an empty BackCapture is returned when
        // no biz object exists.
        return mPlaybackVideoBiz.captureImage(mVisibleChannel, path);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlaybackVideoBiz == null)
            return;
        // onResume undoes this pause by reapplying the stored isPause, so a user-paused playback
        // stays paused.
        mPlaybackVideoBiz.closeVoice();
        mPlaybackVideoBiz.pause(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With channels playing, their pause state and the focused channel's voice come back.
        if (mPlaybackVideoBiz == null || !isHasPlayChannel()) {
            return;
        }
        mPlaybackVideoBiz.pause(isPause);
        setFocusChannel(mFocusChannelIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void surfaceCreated(MessageEvent.PlayChannelEvent event) {

        // Counts created surfaces; with 4 channels, the first three events return and the fourth
        // resets the count to 0 and schedules the group play.
        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            mCreatedChannels++;

            if (mCreatedChannels < mChannelCount) {
                return;
            }
            mCreatedChannels = 0;
            // After a one second delay groupVideoPlay runs on the main thread.
            Disposable disposable = Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> groupVideoPlay());
            // Added to mCompositeDisposable so that disposing the container cancels a pending
            // timer.
            mCompositeDisposable.add(disposable);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            String msg = event.getMsg().toString();
            // The event's message text must be a channel number; other text throws
            // NumberFormatException.
            int channel = Integer.valueOf(msg);
            singleVideoPlay(channel);
        }
    }


    /**
     * 在后台线程打开或关闭回放流
     */
    private void openStreamTask(int flag, int mVisibleChannel, List<VideoSurfaceView> surfaceViews) {

        // Loading is dismissed on success and on error; on an open error the requested channels
        // are marked not opened again.
        showLoading();
        // The body runs on an io thread because of subscribeOn; anything it throws goes to the
        // error handler below.
        Disposable disposable = Observable.create(e -> {
            if (flag == OPEN_STREAM) {
                // 连接流
                mPlaybackVideoBiz.openPlayBack(mVisibleChannel, GlobalDataUtils.getInstance().getUserId(),
                        STEnumType.STStreamType.MAIN, surfaceViews.toArray(new NativeSurfaceView[0]),
                        mStartTime, isS17Device ? mEndTime : mMvspTimeSegs);
                // Right after opening, the current play speed is applied again to the new stream.
                int playSpeed = mPlaybackVideoBiz.getPlaySpeed();
                mPlaybackVideoBiz.setSpeed(playSpeed);
                // Registered only after openPlayBack returns, so a failed open does not register
                // the callback.
                registerCallback();
            } else {
                mPlaybackVideoBiz.stop();
            }
            // A single value triggers the main-thread handler; the stream never completes.
            e.onNext(0);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (flag == OPEN_STREAM) {
                        // 重新设置焦点通道
                        setFocusChannel(mFocusChannelIndex);
                    } else {
                        // 通知流已关闭
                        EventBus.getDefault().post(new MessageEvent.CloseStream());
                    }
                    dismissLoading();
                }, throwable -> {
                    LogManager.e("openStreamTask", throwable.getLocalizedMessage());
                    if (flag == OPEN_STREAM) {
                        for (ChannelInfo info : mChannelInfoStates) {
                            // Example: a mask of 5 (binary 101) matches channels 0 and 2, which
                            // are set back to false so a later play retries them.
                            if ((mVisibleChannel & (1 << info.getChannel())) != 0) {
                                isOpenStreamTag.put(info.getChannel(), false);
                            }
                        }
                        GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTag);
                    }
                    dismissLoading();
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 关闭回放流并释放
     */
    @Override
    public void recycle() {
        super.recycle();
        // Playback time restarts from zero; the callback is removed before the stream stops.
        mCurrentSeconds = 0;
        unRegisterCallback();
        // The close branch never reads surfaceViews, so null and a zero mask are passed.
        openStreamTask(CLOSE_STREAM, 0, null);
    }


    @Override
    public void netPlaybackCallback(int cmdId, String data, int reserve) {
        try {
            LogManager.d(TAG, data);
            // A payload without KEY is ignored; a missing PARAM or a malformed payload throws a
            // JSONException, which is only logged.
            JSONObject jsonCon = new JSONObject(data);
            if (!jsonCon.has("KEY")) {
                return;
            }
            String key = jsonCon.getString("KEY");
            JSONObject param = jsonCon.getJSONObject("PARAM");
            // Keys other than VIDEOPROPERTY and FRAMEINFO are ignored.
            if ("VIDEOPROPERTY".equals(key)) {
                // Size changes are applied only at scale mode SCALE_SOURCE.
                if (mCurrentScale != VideoUtils.SCALE_SOURCE)
                    return;
                setVideoSize(param);
            } else if ("FRAMEINFO".equals(key)) {
                refreshBackTime(param);
            }
        } catch (JSONException e) {
            LogManager.e(TAG, e.getMessage());
        }
    }

    private void setVideoSize(JSONObject param) throws JSONException {
        int channel = param.getInt("CH");
        int height = param.getInt("HEIGHT");
        int width = param.getInt("WIDTH");
        // Float division: 1280x720 gives 1.777..., 704x512 gives 1.375; a height of 0 yields
        // Infinity, or NaN when the width is also 0.
        float rate = width * 1.0f / height;
        // The device channel number is mapped to its frame index before resizing.
        int channelIndex = getChannelIndex(channel);
        // eg. 1.777  1.375
        if (null != mBaseFragmentViewPager) {
            mBaseFragmentViewPager.onChangeVideoSize(channelIndex, VideoUtils.SCALE_SOURCE, rate);
        }
    }

    private void refreshBackTime(JSONObject param) throws JSONException {
        String videoSyValStr = param.getString("TIME");
        // A TIME value whose length differs from TIME_MINLEN is dropped without any update.
        if (TIME_MINLEN != videoSyValStr.length())
            return;

        String formattedTime = DateUtils.formatDateTime(videoSyValStr);

        int seconds = DateUtils.dateStr2Seconds(formattedTime);

        // The raw time becomes mStartTime, so a later openPlayBack starts from the last reported
        // frame.
        mStartTime = videoSyValStr;
        if (null != onPlayBackListener)
            onPlayBackListener.onCallback(seconds);
    }

}
