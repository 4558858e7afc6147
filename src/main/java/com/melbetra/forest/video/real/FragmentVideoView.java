/*
 * Plays live video for a list of channels in either a one-screen or a four-screen layout. Play
 * requests from surface creation, page changes and channel switches go through videoPlayTask. It
 * shows loading, runs videoPlay on an IO thread, then after a 200 ms delay restores sound and
 * hides loading on the main thread. Streams are opened, moved to a new surface, paused or closed
 * through mPreviewBiz, which onCreate builds, and the isOpenStreamTag map records per channel
 * whether a stream is open. Sound follows the focused channel and the mute flag, and size messages
 * from the stream callback rescale the matching view.
 */
package com.melbetra.forest.video.real;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.biz.IPreviewBiz;
import com.melbetra.forest.biz.PreviewBizImpl;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.fragment.BaseVideoFragment;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.symetia.common.STEnumType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netstream.STNetStreamCallback;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时视频控制类 【实时视频播放】
 */
public class FragmentVideoView extends BaseVideoFragment implements STNetStreamCallback {
    //区分实时播放模式
    private static final int SINGLE = 0;
    private static final int GROUP = 1;
    /**
     * CLOSE_ALL and CONTROL_ALL are chosen by controlAllVideo(int): an argument of 0 closes every
     * open stream, and any other value opens every channel.
     */
    private static final int CLOSE_ALL = 2;
    private static final int CONTROL_ALL = 3;
    /**
     * Built in onCreate from the channel list; setSound and setMute call it without a null check,
     * so they must not run before onCreate.
     */
    private IPreviewBiz mPreviewBiz;

    /**
     * 获得播放码流
     *
     * @return 子码流数/主码流
     */
    private STEnumType.STStreamType getSTStreamType() {
        // The four-screen layout uses the sub stream; every other frame type, SINGLE included,
        // gets the main stream.
        STEnumType.STStreamType streamType = STEnumType.STStreamType.SUB;
        if (mVideoFrameType != VideoFrameType.GROUP_FOUR) {
            streamType = STEnumType.STStreamType.MAIN;
        }
        return streamType;
    }

    @Override
    public void doBusiness(Context mContext) {
        super.doBusiness(mContext);
        // Goes through the overridden addFragment, which also refocuses the focused index and so
        // re-applies the mute state.
        addFragment(mVideoFrameType, mAccount, mChannelInfoStates, sMaxChannels);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void surfaceCreated(MessageEvent.PlayChannelEvent playChannelEvent) {
        // The event message carries the channel number as text; a non-numeric message makes
        // Integer.valueOf throw NumberFormatException.
        final int channel = Integer.valueOf(playChannelEvent.getMsg().toString());
        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            // Four-screen playback waits until every tile has reported its surface: with
            // mChannelCount 4, the first three events only count up, and the fourth resets the
            // counter and starts all channels at once.
            mCreatedChannels++;
            if (mCreatedChannels < mChannelCount) {
                return;
            }
            mCreatedChannels = 0;
            // -1: 播放所有通道
            groupVideoPlay(-1);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            // In single mode only the surface of the focused channel starts playback; surfaces
            // reported for other channels are ignored.
            if (mChannelInfoStates.get(mFocusChannelIndex).getChannel() != channel) {
                return;
            }
            singleVideoPlay(channel);
        }
    }

    /**
     * 切换通道公用方法
     *
     * @param newChannel            视频选择的通道
     * @param channelCount          多通道
     * @param videoChannelInfoStates 多通道状态
     */
    public void switchChannelPlay(final int newChannel, final int channelCount,
                                  final List<ChannelInfo> videoChannelInfoStates) {
        mSelectChannel = channelCount;
        mChannelInfoStates = videoChannelInfoStates;
        // In group mode newChannel -1 plays every tile, and a real channel number replays only the
        // tile showing it.
        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            groupVideoPlay(newChannel);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            singleVideoPlay(newChannel);
        }
    }

    public void controlAllVideo(int channel) {
        this.mSelectChannel = channel;
        videoPlayTask(channel == 0 ? CLOSE_ALL : CONTROL_ALL);
    }

    private void controlAllVideo() {
        // Index i picks both the channel and the surface, so mNativeSurfaceViews must hold the
        // tile for mChannelInfoStates entry i.
        for (int i = 0; i < mChannelCount; i++) {
            final int channel = mChannelInfoStates.get(i).getChannel();
            final VideoSurfaceView surfaceView = mNativeSurfaceViews[i];
            openStream(channel, surfaceView);
        }
    }

    private void groupVideoPlay(final int newChannel) {
        videoPlayTask(GROUP, newChannel);
    }

    /**
     * 多窗口播放
     */
    private void groupVideo(int channel) {
        // Without a pager there are no surfaces to look up, so nothing is played or closed.
        if (null == mBaseFragmentViewPager) {
            return;
        }
        final VideoSurfaceView surfaceView = getGroupSurfaceView(channel);
        if (null == surfaceView) {
            return;
        }
        surfaceView.setChannel(channel);
        // A playable channel gets its stream opened with sound off; otherwise an open stream is
        // paused and closed as two separate background tasks, and its tag turns false only when
        // the close succeeds.
        if (isCanPlay(channel)) {
            setSound(false);
            openStream(channel, surfaceView);
        } else {
            Boolean isOpenStream = isOpenStreamTag.get(channel);
            if (null != isOpenStream && isOpenStream) {
                pauseVideoByChannel(channel, true);
                closeStream(channel);
            }
        }
    }

    private void closeStream(final int channel) {
        // The close blocks, so it runs on a new thread; a failed close is only logged and leaves
        // the channel marked open, so a later stopVideo issues the close again.
        Disposable disposable = Observable.fromCallable(() -> {
            mPreviewBiz.closeStream(channel);
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    isOpenStreamTag.put(channel, false);
                }, e -> {
                    LogManager.e("openStream", e.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    private void openStream(final int channel, final VideoSurfaceView surfaceView) {
        // With no device name no request is made and the tag stays as it was.
        if (StringUtil.isEmpty(mDeviceName)) {
            return;
        }
        // The stream type is read on the calling thread, before the background work starts.
        final STEnumType.STStreamType streamType = getSTStreamType();
        Disposable disposable = Observable.fromCallable(() -> {
            // The tag is checked in the background task: a channel already open is moved to the
            // new surface with changedSurface instead of being opened a second time.
            Boolean isOpenStream = isOpenStreamTag.get(channel);
            if (null != isOpenStream && isOpenStream) {
                int result = mPreviewBiz.changedSurface(channel, surfaceView, streamType, isMute);
                // A stream paused while its screen was away plays again on its new surface.
                mPreviewBiz.pauseVideo(channel, false);
                return result;
            } else {
                return mPreviewBiz.openStream(channel, streamType, surfaceView, isMute);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Only a result of 0 marks the channel open; any other code leaves the tag
                    // unchanged.
                    if (0 == integer) {
                        isOpenStreamTag.put(channel, true);
                    }
                }, e -> {
                    LogManager.e("openStream", e.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    private void singleVideoPlay(final int newChannel) {
        // If no surface is found for this channel, the method returns before loading is shown.
        final VideoSurfaceView surfaceView = getSingleSurfaceView(newChannel);
        if (null == surfaceView) {
            return;
        }
        surfaceView.setChannel(newChannel);
        videoPlayTask(SINGLE, newChannel, surfaceView);
    }

    /**
     * model selects the branch in videoPlay and mode carries its arguments: SINGLE needs a channel
     * and a surface, GROUP needs a channel (-1 for all), and CLOSE_ALL and CONTROL_ALL need none.
     */
    private void videoPlayTask(int model, Object... mode) {
        beforeVideoPlay(model);
        @SuppressWarnings("unchecked")
        Disposable disposable = Observable.create(e -> {
            videoPlay(model, mode);
            e.onNext(model);
        }).delay(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> afterVideoPlay((Integer) o)
                        , e -> {
                            // On error only the message is logged, and afterVideoPlay does not run
                            // for this request.
                            LogManager.e("videoPlayTask", e.getLocalizedMessage());
                        });
        mCompositeDisposable.add(disposable);
    }

    private void beforeVideoPlay(int model) {
        showLoading();
        // Only the two modes that start playback refocus the current index first.
        if (model == GROUP || model == SINGLE) {
            setFocusChannel(mFocusChannelIndex);
        }
    }

    private void videoPlay(int model, Object... mode) {
        // Sound is off while streams switch; afterVideoPlay turns it back on for every mode except
        // CLOSE_ALL.
        setSound(false);
        if (model == SINGLE) {
            int newChannel = (Integer) mode[0];
            VideoSurfaceView surfaceView = (VideoSurfaceView) mode[1];
            // A single-mode request plays only if the channel is playable and is still the focused
            // one when the background task runs; otherwise that channel is paused.
            if (isCanPlay(newChannel)
                    && newChannel == mChannelInfoStates.get(mFocusChannelIndex).getChannel()) {
                openStream(newChannel, surfaceView);
            } else {
                pauseVideoByChannel(newChannel, true);
            }
        } else if (model == GROUP) {
            int channel = (Integer) mode[0];
            // Channel names are reset before the tiles are walked; -1 matches every channel, and a
            // real number matches only its own tile.
            resetChannelName();
            for (int i = 0; i < mChannelCount; i++) {
                int newChannel = mChannelInfoStates.get(i).getChannel();
                if (-1 == channel || newChannel == channel) {
                    groupVideo(newChannel);
                }
            }
        } else if (model == CLOSE_ALL) {
            stopVideo();
        } else if (model == CONTROL_ALL) {
            controlAllVideo();
        }
    }

    final void afterVideoPlay(int model) {
        if (model != CLOSE_ALL) {
            // After CLOSE_ALL sound stays off; otherwise sound follows the mute flag and the
            // open-stream map is handed to GlobalDataUtils.
            setSound(!isMute);
            GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTag);
        }
        dismissLoading();
    }

    public void registerStreamMsgCallback() {
        if (null != mPreviewBiz) {
            // Stream messages then arrive in netstreamCallback; onResume registers the callback
            // and onPause removes it.
            mPreviewBiz.registerStreamMsgCallback(this);
        }
    }

    public void unRegisterStreamMsgCallback() {
        if (null != mPreviewBiz) {
            mPreviewBiz.unRegisterStreamMsgCallback(this);
        }
    }

    /**
     * 暂停所有直播流
     */
    public void pauseVideo(boolean pause) {
        // Only channels that are both playable and marked open are paused or resumed, so closed
        // streams get no pause call.
        for (int i = 0; i < mChannelCount; i++) {
            int newChannel = mChannelInfoStates.get(i).getChannel();
            if (isCanPlay(newChannel)) {
                Boolean isOpenStream = isOpenStreamTag.get(newChannel);
                if (null != isOpenStream && isOpenStream) {
                    pauseVideoByChannel(newChannel, pause);
                }
            }
        }
    }

    private void pauseVideoByChannel(final int channel, final boolean pause) {
        // The pause call blocks, so it runs on an IO thread; the emitted channel is only logged.
        Disposable disposable = Observable.create(e -> {
            mPreviewBiz.pauseVideo(channel, pause);
            e.onNext(channel);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            LogManager.d(TAG, "pauseVideoByChannel " + integer);
        }, e -> {
            LogManager.e("pauseVideoByChannel", e.getLocalizedMessage());
        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as getInstance; the cast throws ClassCastException if the channel
        // list is not Serializable.
        outState.putParcelable("account", mAccount);
        outState.putSerializable("channelstatus", (Serializable) mChannelInfoStates);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Integer> channels = new ArrayList<>();
        // mChannelInfoStates is iterated right after super.onCreate, so it must be non-null here;
        // the channel numbers are passed with mChannelCount to PreviewBizImpl.getInstance.
        for (ChannelInfo channelInfo : mChannelInfoStates) {
            channels.add(channelInfo.getChannel());
        }
        mPreviewBiz = PreviewBizImpl.getInstance(mChannelCount, channels);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mute flag is read again from RealVideoActivity, so a change made while paused takes
        // effect on resume.
        isMute = RealVideoActivity.isIsMute();
        setSound(!isMute);
        registerStreamMsgCallback();
    }

    /**
     * 更新公用参数
     */
    @Override
    public void addFragment(VideoFrameType frameType, Account account,
                            List<ChannelInfo> videoChannelInfoStates,
                            int screenCount) {
        super.addFragment(frameType, account, videoChannelInfoStates, screenCount);
        // Refocusing after the base update applies the current mute state to the focused channel.
        setFocusChannel(mFocusChannelIndex);
    }

    public static FragmentVideoView getInstance(Account account, List<ChannelInfo> videoChannelInfoStates, boolean isMute) {
        FragmentVideoView fragment = new FragmentVideoView();
        Bundle bundle = new Bundle();
        // The mute flag is stored in the arguments, while onResume and setFocusChannel take the
        // flag from RealVideoActivity.
        bundle.putParcelable("account", account);
        bundle.putSerializable("channelstatus", (Serializable) videoChannelInfoStates);
        bundle.putBoolean("isMute", isMute);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void stopVideo() {
        // Closes each channel marked open; channels without an open tag get no close call.
        for (int i = 0; i < mChannelCount; i++) {
            int newChannel = mChannelInfoStates.get(i).getChannel();
            Boolean isOpenStream = isOpenStreamTag.get(newChannel);
            if (null != isOpenStream && isOpenStream) {
                closeStream(newChannel);
            }
        }
    }

    @Override
    public void onVideoPageChangeListener(MessageEvent.PageChangeEvent pageChangeEvent) {
        super.onVideoPageChangeListener(pageChangeEvent);
        int channel = pageChangeEvent.getChannel();
        setSound(false);
        // A page change mutes first; four-screen mode replays every tile, and single mode plays
        // the new page's channel and stores its index as the global focus.
        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            groupVideoPlay(-1);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            singleVideoPlay(channel);
            mGlobalDataUtils.setFocusChannel(getChannelIndex(channel));
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(MessageEvent.DoubleTapEvent doubleTapEvent) {
        super.onVideoFrameDoubleTapListener(doubleTapEvent);
        VideoFrameType frameType = (VideoFrameType) doubleTapEvent.getMsg();
        if (null != mGroupListener) {
            // A double tap passes the maximum channel count and the new frame type to the group
            // listener, if one is set.
            mGroupListener.updateChannel(sMaxChannels, frameType);
        }
    }

    @Override
    public void onVideoFrameFocusListener(MessageEvent.FocusEvent focusEvent) {
        super.onVideoFrameFocusListener(focusEvent);
        setSound(false);
        setFocusChannel(mFocusChannelIndex);
    }

    public BackCapture captureImage(String filePath) {
        // The array is sized by the account's real channel count and indexed like
        // mChannelInfoStates; slots for unplayable channels or failed captures stay null. With 4
        // channels and channel index 2 not playable, picInfos[2] is null. The captures run one
        // after another on the calling thread.
        int channelCount = mAccount.getRealChannelCount();
        final BackCapture.PicInfo[] picInfos = new BackCapture.PicInfo[channelCount];
        for (int i = 0; i < channelCount; i++) {
            final int channel = mChannelInfoStates.get(i).getChannel();
            if (isCanPlay(channel)) {
                BackCapture.PicInfo picInfo = mPreviewBiz.captureImage(channel, filePath);
                if (null != picInfo) {
                    picInfos[i] = picInfo;
                }
            }
        }
        BackCapture captureBean = new BackCapture();
        captureBean.picInfos = picInfos;
        return captureBean;
    }

    @Override
    protected void setFocusChannel(int position) {
        super.setFocusChannel(position);
        // Every focus change re-reads the mute flag: unmuted opens voice on the newly focused
        // channel, and muted closes voice.
        isMute = RealVideoActivity.isIsMute();
        setSound(!isMute);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Streams are paused rather than closed here; openStream later resumes a paused channel
        // when it moves the stream to a new surface.
        setSound(false);
        pauseVideo(true);
        unRegisterStreamMsgCallback();
    }


    //==================================================================================
    //===========================================声音============================================
    //==================================================================================
    public void setMute(boolean isMute) {
        // Unlike setSound, this updates the flag and opens voice on the focused channel directly,
        // whatever the earlier state was.
        this.isMute = isMute;
        if (isMute) {
            mPreviewBiz.closeVoice();
        } else {
            final int channel = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
            mPreviewBiz.openVoice(channel);
        }
    }

    public void setSound(boolean isSound) {
        if (isSound) {
            // A request for sound while muted is ignored, but a request to close voice is always
            // carried out.
            if (isMute) {
                LogManager.d("setSound", "isMute == " + isMute);
                return;
            }
            final int channel = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
            mPreviewBiz.openVoice(channel);
        } else {
            mPreviewBiz.closeVoice();
        }
    }

    //==================================================================================
    //===========================================拉伸============================================
    //==================================================================================

    /**
     * 设备端拉伸适配:Json格式解析
     */
    private void setVideoSize(JSONObject paramJsonObject) throws JSONException {
        // The payload gives the device channel CH and the source size; the ratio is width over
        // height, so WIDTH 1920 and HEIGHT 1080 give about 1.78. Because the division is in float,
        // HEIGHT 0 gives Infinity, or NaN when WIDTH is also 0, rather than an exception.
        int realChannel = paramJsonObject.getInt("CH");
        int uiHeight = paramJsonObject.getInt("HEIGHT");
        int uiWidth = paramJsonObject.getInt("WIDTH");
        float ratio = uiWidth * 1.0f / uiHeight;
        // The device channel is mapped to its view index before the pager resizes that view.
        int channelIndex = getChannelIndex(realChannel);
        mBaseFragmentViewPager.onChangeVideoSize(channelIndex, VideoUtils.SCALE_SOURCE, ratio);
    }

    //==================================================================================
    //===========================================接口============================================
    //==================================================================================

    @Override
    public void netstreamCallback(STNetDevMsgType stNetDevMsgType, byte[] buf, int reserve1, int reserve2) {
        // Size messages are handled only while the scale mode is SCALE_SOURCE, the same value passed
        // to onChangeVideoSize in setVideoSize. All other messages are dropped before any parsing.
        if (mCurrentScale != VideoUtils.SCALE_SOURCE) {
            return;
        }
        // The message type is not checked: the whole buffer is decoded as UTF-8, and any JSON with
        // a PARAM object is treated as a size message. Malformed JSON or a missing CH, HEIGHT or
        // WIDTH throws JSONException, which is only logged.
        String strJson = new String(buf, 0, buf.length, Charset.forName("utf-8"));
        try {
            JSONObject oJsonObject = new JSONObject(strJson);
            if (!oJsonObject.has("PARAM")) {
                return;
            }
            JSONObject paramJsonObject = oJsonObject.getJSONObject("PARAM");
            setVideoSize(paramJsonObject);
        } catch (JSONException jsonExp) {
            LogManager.e(TAG, jsonExp.getMessage());
        }
    }
}
