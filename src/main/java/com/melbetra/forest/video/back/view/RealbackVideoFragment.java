/*
 * Plays back recorded video for one connected vehicle and hosts a FragmentBackView child that does
 * the decoding, seeking and capture. The vehicle entity read from the arguments supplies channel
 * bit masks, time bounds and segment data. These build a row of channel toggles and the seek bar's
 * time ranges. Playback time arrives through onCallback and moves the bar forward. A user drag
 * goes through onProgressChanged and onStopTrackingTouch to seekDone, and then to playBackAsy on
 * an IO thread. The start time, current second, speed and channel status map are static, so they
 * outlive one instance until recycle resets them.
 */
package com.melbetra.forest.video.back.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.listener.AnimationListenerImpl;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.FileUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.Timestamp;
import com.melbetra.forest.video.base.utils.VideoTimeRangeManager;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.CapturePopWindow;
import com.melbetra.forest.video.base.view.TextMoveLayout;
import com.melbetra.forest.video.base.view.VideoChannelHorizontalScrollView;
import com.melbetra.forest.video.base.view.VideoPopWindow;
import com.melbetra.forest.video.base.view.XSeekBar;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.rmmapdemo.utils.LogManager;
import com.test.lakemvspplus.redforest.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回放视频
 */

public class RealbackVideoFragment extends BaseBackFragment implements OnLoadListener,
        VideoPopWindow.OnrefreshListener, OnPlayBackListener,
        PermissionsChecker.PermissionCheckListener, XSeekBar.OnSeekBarChangeListener {

    private static final String      TAG                = RealbackVideoFragment.class.getSimpleName();
    /**
     * Action codes that playBackAsy uses to choose between a seek and a snapshot capture.
     */
    private static final int         SEEK               = 0;
    private static final int         CAPTURE            = 1;
    private static final String      CONNECTED_INFO     = "ConnectedCarInfoEntity";
    /**
     * Static, so the last played second survives a new instance of this fragment; recycle sets it
     * back to 0.
     */
    private static int               mCurrentSeconds;
    private static int               mCurrentSpeed      = 1;
    //回放开始时间
    private static String            mStartTime;
    /**
     * Views annotated here are injected by the xUtils ViewInject annotation before they are used.
     */
    @ViewInject(R.id.video_channelcount_contianer)
    public         LinearLayout      mChanneCountlLinearLayout;
    @ViewInject(R.id.video_videochannelhorizontalscrollview)
    public         VideoChannelHorizontalScrollView
                                     mVideoChannelHorizontalScrollView;
    @ViewInject(R.id.rg_realvideo_tips)
    public         RadioGroup        mVideoTipsGroup;
    @ViewInject(R.id.header_right_iv)
    public         ImageView         mVideoScaleImageView;
    @ViewInject(com.melbetra.forest.redforest.R.id.video_open_channel_icon)
    public         ImageView         mOpenChannelView;
    @ViewInject(com.melbetra.forest.redforest.R.id.realback_puse)
    public         ImageView         mPauseImageView;
    @ViewInject(com.melbetra.forest.redforest.R.id.realback_map)
    public         ImageView         mRealBackMapView;
    @ViewInject(com.melbetra.forest.redforest.R.id.video_checkbox_linearlayout)
    public         View              mVideoChannelView;
    private        FragmentBackView  mFragmentBackView;
    /**
     * Bit mask of the channels the user chose; bit n is channel n, so 5 (binary 101) selects
     * channels 0 and 2.
     */
    private        int               mSelectedChannel   = 1;
    private        int               mChannelCount      = 4;
    private        int               mPageScrollWidth;
    /**
     * Bit mask of the channels the device exposes; only channels set here get a toggle and an
     * entry in mVideoStatusMap.
     */
    private        int               mVisibleChannelBit = 1;
    private        ConnectedCarInfoEntity
                                     mCarInfoEntity;
    private        PermissionsChecker
                                     mPermissionsChecker;
    private        RelativeLayout[]  mChannelRelativeLayout;
    private        CheckBox[]        mChannelCheckBox;
    private        TextView[]        mChannelTextView;
    private        String            devName;  //设备名称
    private        int               mEndSeconds;
    private        boolean           isPause            = false;
    /**
     * Seek bar progress runs from 0 to this value and is mapped linearly onto 0..mEndSeconds.
     */
    private final  int               SEEKBAR_PROGRESS_MAX
                                                        = 10000;
    /**
     * Volatile because it is written from seek bar callbacks and read again when the drag ends.
     */
    private volatile int             mSeekSeconds;
    private        VideoPopWindow    mVideoPopWindow;  //视频比例pop
    /**
     * Static and keyed by channel index; LinkedHashMap keeps channels in insertion order when the
     * child fragment reads them through getAllChannels.
     */
    private static Map<Integer, ChannelInfo>
                                     mVideoStatusMap    = new LinkedHashMap<>();  //记录视频播放状态
    private        String[]          mStartTimes, mEndTimes;
    private        VideoUtils        mVideoUtils;
    private        boolean           isTouchSeekBar     = false;
    /**
     * Highest callback second already shown; it keeps the displayed progress from stepping
     * backwards.
     */
    private        int               mParams            = 0;
    private        GlobalDataUtils   mGlobalDataUtils   = GlobalDataUtils.getInstance();
    private        int               mRealChannelCount  = 0;
    private        String            mMvspTimeSegStr, mEndTime;

    /**
     * Passes the entity through a Serializable argument, so the fragment can be rebuilt from its
     * Bundle.
     */
    public static RealbackVideoFragment newInstance(ConnectedCarInfoEntity carInfoEntity) {
        RealbackVideoFragment video = new RealbackVideoFragment();
        Bundle                args  = new Bundle();
        args.putSerializable(CONNECTED_INFO, carInfoEntity); //Serializable序列化
        video.setArguments(args);
        return video;
    }

    @Override
    public int bindLayout() {
        return com.melbetra.forest.redforest.R.layout.fragment_realback_video;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width of one page of the channel strip, handed to the scroll view in showChannelLayout.
        mPageScrollWidth = (int) getResources()
                .getDimension(com.melbetra.forest.redforest.R.dimen.video_channel_select_width);
        initArguments();
        mVideoPopWindow = new VideoPopWindow(getActivity());
        mVideoPopWindow.setOnrefreshListener(this);
        mVideoUtils = VideoUtils.getInstance();
        mMvspTimeSegStr = mCarInfoEntity.getTimeSegStr();
        mPermissionsChecker = mRealPlaybackActivity.getPermissionsChecker();
    }

    private void initArguments() {
        if (getArguments() == null) {
            return;
        }
        mCarInfoEntity = (ConnectedCarInfoEntity) getArguments().getSerializable(CONNECTED_INFO);
        initDeviceChannel();
        devName = mCarInfoEntity.getCarName();

        // mStartTime is kept when already set, so a position saved in onPause by an earlier
        // instance wins over the entity's start time.
        if (mStartTime == null) {
            mStartTime = mCarInfoEntity.getStartTime();
        }
        mEndTime = mCarInfoEntity.getEndTime();
        mStartTimes = mCarInfoEntity.getStartTimes();
        mEndTimes = mCarInfoEntity.getEndTimes();
        // When the entity carries several ranges and no start time exists yet, playback spans from
        // the first range's start to the last range's end.
        if (null != mStartTimes && 0 != mStartTimes.length && mStartTime == null) {
            mStartTime = mStartTimes[0];
            mEndTime = mEndTimes[mEndTimes.length - 1];
        }
        if (mCarInfoEntity != null) {
            initDeviceChannel();
        }
    }

    private void initDeviceChannel() {
        mSelectedChannel = mCarInfoEntity.getSelectedChannel();
        mChannelCount = mCarInfoEntity.getChannelCount();
        mVisibleChannelBit = mCarInfoEntity.getChannelBit();
    }

    private void initPlayDates() {
        // The end time in seconds is the divisor in every progress conversion: with
        // mCurrentSeconds 3600 and mEndSeconds 7200, progress is 3600 * 10000 / 7200 = 5000.
        mEndSeconds = DateUtils.dateStr2Seconds(DateUtils.formatDateTime(mEndTime));
        mXSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        int progress = (int) (mCurrentSeconds * 1f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        mXSeekBar.setProgress(progress);
        mXSeekBar.setOnSeekBarChangeListener(this);
        // Posts the initial time label and progress on EventBus, so subscribers show the restored
        // position and speed.
        EventBus.getDefault().post(
                new MessageEvent.ProgressEvent(
                        VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":") + " X" + mCurrentSpeed,
                        progress));
    }

    /**
     * Returns the lowest channel whose visible bit is set. For mask 6 (binary 110), channel 0 is
     * skipped and 1 is returned; with no bit set it falls back to 0.
     */
    private int getFirstSelectChannel() {
        int channelBit;
        for (int channel = 0; channel < mChannelCount; channel++) {
            channelBit = (mVisibleChannelBit >> channel) & 1;
            if (channelBit != 0) {
                return channel;
            }
        }
        return 0;
    }

    /**
     * Replaces any earlier child player with a new one. It is built from the device account, all
     * channel states, the time bounds and the raw segment string, and this fragment is set as its
     * load and playback listener.
     */
    private void addFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mFragmentBackView != null) {
            //有就先移除
            ft.remove(mFragmentBackView);
        }
        VideoFrameType type = mGlobalDataUtils.getVideoFrameType();
        Account account = new Account(devName, mChannelCount, mRealChannelCount,
                mMangroveUtils.int2Bits(mChannelCount),
                getFirstSelectChannel(), mCarInfoEntity.getChannelBit(),
                type.get());

        mFragmentBackView = FragmentBackView.getInstance(account,
                mVideoUtils.getAllChannels(mVideoStatusMap), mStartTime,
                mEndTime, mMvspTimeSegStr);
        mFragmentBackView.setOnLoadListener(this);
        mFragmentBackView.setOnPlayBackListener(this);
        ft.replace(com.melbetra.forest.redforest.R.id.playback_container, mFragmentBackView).commit();
        // Page tips follow the current frame layout; getPages sets how many tips appear.
        mVideoUtils.addVideoTips(getContext(), mVideoTipsGroup,
                getPages(type, mGlobalDataUtils.sCurrMaxChannels));
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        mXSeekBar = (XSeekBar) v.findViewById(com.melbetra.forest.redforest.R.id.realback_seekBar);
        mTextMoveLayout = (TextMoveLayout) v.findViewById(com.melbetra.forest.redforest.R.id.realback_textmovelayout);
        // The map button only shows when the vehicle reports GPS.
        mRealBackMapView.setVisibility(mCarInfoEntity.isHasGps() ? View.VISIBLE : View.INVISIBLE);
        showChannelLayout();
        // Segment data from the entity sets the seek bar ranges first. If per-range start and end
        // times exist, the later initSeekerBar call replaces them.
        if (StringUtil.isNotEmpty(mMvspTimeSegStr)) {
            saveTimestampMap(mPlayBackUtils.array2EntityList(mMvspTimeSegStr));
        }
        if (null != mStartTimes && 0 != mStartTimes.length) {
            int                length     = mStartTimes.length;
            List<Timestamp> timestamps = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                timestamps.add(new Timestamp(
                        DateUtils.dateStr2SecondsByhms(mStartTimes[i]),
                        DateUtils.dateStr2SecondsByhms(mEndTimes[i]), 0));
            }
            initSeekerBar(timestamps);
        }
        initPlayDates();
    }

    private void showChannelLayout() {
        mChanneCountlLinearLayout.removeAllViews();
        mVideoChannelHorizontalScrollView.setPagesScrollParms(mPageScrollWidth, mChannelCount);
        mChannelRelativeLayout = new RelativeLayout[mChannelCount];
        mChannelCheckBox = new CheckBox[mChannelCount];
        mChannelTextView = new TextView[mChannelCount];
        initChannelInfo();
    }

    /**
     * A channel plays only when it is both user-selected and device-visible. With mSelectedChannel
     * 5 and mVisibleChannelBit 3, channel 0 plays, channel 1 is unselected and channel 2 is not
     * visible.
     */
    protected boolean isCanPlay(int i) {
        //mVisibleChannelBit自身支持的  mSelectedChannel是用户选择的
        int selectedBit = (mSelectedChannel >> i) & 1, visibleBit = (mVisibleChannelBit >> i) & 1;
        return selectedBit != 0 && visibleBit != 0;
    }

    @SuppressLint("InflateParams")
    private void initChannelInfo() {
        // Rebuilt from scratch on every call because showChannelLayout recreates all views; the
        // count ends as the number of visible bits, e.g. 3 for mask binary 1011.
        mRealChannelCount = 0;
        for (int channel = 0; channel < mChannelCount; channel++) {
            mChannelRelativeLayout[channel] = (RelativeLayout) mRealPlaybackActivity.
                    getLayoutInflater().inflate(com.melbetra.forest.redforest.R.layout.video_channel_item, null);
            mChannelRelativeLayout[channel].setOnClickListener(mChannelRelativeLayoutOnClickListener);
            mChannelRelativeLayout[channel].setTag(channel);
            mChannelCheckBox[channel] = (CheckBox) mChannelRelativeLayout[channel]
                    .findViewById(com.melbetra.forest.redforest.R.id.video_channel_cb);
            // Enabled state, then checked state, is overwritten just below from the visible and
            // playable bits; the final checkbox shows canPlay.
            mChannelCheckBox[channel].setEnabled(true); //默认都可进行选中
            boolean isVisible = ((mVisibleChannelBit >> channel) & 1) != 0;
            mChannelCheckBox[channel].setEnabled(isVisible);
            mChannelCheckBox[channel].setChecked(isVisible);
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(channel);
            boolean canPlay = isCanPlay(channel);
            // Visible channels get the current time as their timestamp; hidden ones get 0 and are
            // neither added to the map nor shown.
            channelInfo.setTime(isVisible ? System.currentTimeMillis() : 0L);
            mChannelCheckBox[channel].setChecked(canPlay);
            channelInfo.setPlay(canPlay);
            mChannelTextView[channel] = (TextView) mChannelRelativeLayout[channel]
                    .findViewById(com.melbetra.forest.redforest.R.id.video_channel_tv);
            mChannelTextView[channel].setText(String.valueOf(channel + 1));
            if (isVisible) {
                mRealChannelCount++;
                mVideoStatusMap.put(channel, channelInfo);
                mChanneCountlLinearLayout.addView(mChannelRelativeLayout[channel]);
            }
        }
    }

    /**
     * Toggles one channel's bit in mSelectedChannel and redraws the strip. A checked box implies
     * the bit is set and an enabled unchecked one implies it is clear, so subtracting or adding 1
     * << channel flips only that bit; for channel 2 that is 4.
     */
    private View.OnClickListener mChannelRelativeLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int     channel = (int) view.getTag();
            boolean isExists;
            isExists = mChannelCheckBox[channel].isChecked();
            // Disabled toggles belong to channels the device does not expose, so their clicks
            // change nothing.
            if (!mChannelCheckBox[channel].isEnabled()) {
                return;
            }
            if (isExists) {
                mSelectedChannel = mSelectedChannel - (1 << channel);
            } else {
                mSelectedChannel = mSelectedChannel + (1 << channel);
            }
            ChannelInfo channelInfo    = new ChannelInfo();
            channelInfo.setChannel(channel);
            long        currentTimeMillis = System.currentTimeMillis();
            ChannelInfo info              = mVideoStatusMap.get(channel);
            // A channel that was stopped keeps its earlier timestamp, or gets the current time if
            // it had none; any other case gets the current time.
            channelInfo.
                    setTime(
                            info != null && !info.isPlay() ?
                                    (info.getTime() == 0 ? System.currentTimeMillis()
                                            : info.getTime()) : currentTimeMillis);
            mVideoStatusMap.put(channel, channelInfo);
            // The new mask is written back into the entity, so later reads from it see the user's
            // choice.
            mCarInfoEntity.setSelectedChannel(mSelectedChannel);  //选择通道
            showChannelLayout();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused whenever the fragment leaves the foreground. onResume and
        // onHiddenChanged undo this pause, unless the user paused it.
        if (mFragmentBackView != null) {
            mFragmentBackView.pausePlay(true);
        }
        //更新选中时间段里面的播放时间
        if (mStartTime == null) {
            return;
        }
        // Keeps the first eight characters of mStartTime and replaces the rest with the current
        // second, formatted with no separator. A new instance then resumes from where playback
        // stood.
        mStartTime = mStartTime.substring(0, 8) + VideoUtils.getSecond2Timestamp(mCurrentSeconds, "");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragmentBackView != null) {
            // Re-applies the user's own pause state, so a user pause survives leaving and
            // returning.
            mFragmentBackView.pausePlay(isPause);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void onBackListener(ConnectedCarInfoEntity carInfoEntity) {

    }

    @OnClick(R.id.header_back_iv)
    public void back(View clickView) {
        // In portrait the header listener handles back; in landscape back only rotates to portrait
        // and does not leave.
        if (VideoUtils.isPortrait(mRealPlaybackActivity)) {
            if (mOnHeaderListener != null) {
                mOnHeaderListener.onLeftListener();
            }
        } else {
            mRealPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @OnClick(R.id.header_right_iv)
    public void rightClick(View clickView) {
        videoScalePopWindow(mVideoScaleImageView); //右菜单按钮
    }

    @OnClick(R.id.video_left)
    public void videoLeft(View view) {
        mVideoChannelHorizontalScrollView.onScrollPages(VideoChannelHorizontalScrollView.SCROLL_LEFT);
    }

    @OnClick(R.id.video_right)
    public void videoRight(View view) {
        mVideoChannelHorizontalScrollView.onScrollPages(VideoChannelHorizontalScrollView.SCROLL_RIGHT);
    }

    @OnClick(R.id.realback_fullscreen)
    public void fullScreen(View v) {
        mRealPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @OnClick(R.id.realback_map)
    public void operationtMap(View view) {
        if (mOnHeaderListener != null) {
            mOnHeaderListener.onRightListener(1);
        }
    }

    @OnClick(R.id.backvideo_slow)
    public void slowPlay(View v) {
        if (mFragmentBackView == null) {
            return;
        }
        mFragmentBackView.slowPlay();
        // Speed changed, so the label is rewritten at the same position with the new speed text.
        int currentProgress = (int) (mCurrentSeconds * 1f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        setTimestampAndProgress(mCurrentSeconds, currentProgress, getCurrentSpeed());
    }

    @OnClick(R.id.backvideo_fast)
    public void fastPlay(View v) {
        if (mFragmentBackView == null) {
            return;
        }
        mFragmentBackView.fastPlay();
        int currentProgress = (int) (mCurrentSeconds * 1f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        setTimestampAndProgress(mCurrentSeconds, currentProgress, getCurrentSpeed());
    }

    @OnClick(R.id.back_video)
    public void pausePlay(View v) {
        if (mFragmentBackView == null) {
            return;
        }
        // User pause flag, also read by onResume and onHiddenChanged when playback resumes.
        isPause = !isPause;
        mFragmentBackView.pausePlay(isPause);
        mPauseImageView.setBackgroundResource(isPause ? com.melbetra.forest.redforest.R.drawable.play
                : com.melbetra.forest.redforest.R.drawable.puse);
    }

    @OnClick(R.id.snapshot)
    public void capture(View v) {
        if (mFragmentBackView == null) {
            return;
        }
        // Capture only starts once storage write permission is granted; permissionAccess continues
        // it.
        this.mPermissionsChecker.setRequestCode(2);
        this.mPermissionsChecker.doCheck(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", this);
    }

    @OnClick(R.id.video_open_channel)
    public void openChannel(View v) {
        if (mVideoChannelView.getVisibility() == View.INVISIBLE) {
            setAnimation(
                    AnimationUtils.loadAnimation(getContext(),
                            com.melbetra.forest.redforest.R.anim.channelview_push_right_in), View.VISIBLE,
                    mVideoChannelView, mOpenChannelView);
        } else {
            setAnimation(
                    AnimationUtils.loadAnimation(getContext(),
                            com.melbetra.forest.redforest.R.anim.channelview_push_right_out),
                    View.INVISIBLE, mVideoChannelView, mOpenChannelView);
        }
    }

    /**
     * Visibility is applied only when the animation ends. While it runs, both views are locked, so
     * a second tap cannot start another animation midway.
     */
    protected void setAnimation(Animation aniamtion
            , final int visibility
            , final View videoChannelView
            , final View openChannelView) {
        videoChannelView.startAnimation(aniamtion);
        aniamtion.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationStart(Animation animation) {
                videoChannelView.setClickable(false);
                openChannelView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoChannelView.setVisibility(visibility);
                videoChannelView.setClickable(true);
                openChannelView.setEnabled(true);
            }
        });
    }

    protected void videoScalePopWindow(View v) {
        if (mVideoPopWindow != null) {
            mVideoPopWindow.showPopupWindow(v);
        }
    }

    @Override
    public void showLoadDialog() {
        if (mOnLoadListener != null) {
            mOnLoadListener.showLoadDialog();
        }
    }

    @Override
    public void dismissLoadDialog() {
        if (mOnLoadListener != null) {
            mOnLoadListener.dismissLoadDialog();
        }
    }

    @Override
    public void onPlayBack(Node node) {
    }

    @Override
    public void seekDone(int seekSeconds, int currentSeconds) {
        // Clamps the target second. A range under 10 seconds always seeks to 0, and a target at or
        // past the end moves 5 seconds back: with 3600 seconds, 3600 becomes 3595.
        int seconds = mXSeekBar.getMaxSeconds();
        if (seconds < 10) {
            seekSeconds = 0;
        } else if (seekSeconds >= seconds) {
            seekSeconds = seconds - 5;
        }
        // Builds the seek time from mStartTime's first eight characters and the clamped second, as
        // in onPause.
        String time = mStartTime.substring(0, 8) + VideoUtils.getSecond2Timestamp(seekSeconds, "");
        LogManager.v(TAG, "seek to " + time);
        playBackAsy(SEEK, time);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameChangedListener(MessageEvent.FrameChangedEvent event) {
        int             what  = event.getWhat();
        VideoFrameType frameType = (VideoFrameType) event.getMsg();
        mVideoUtils.addVideoTips(getContext(), mVideoTipsGroup,
                getPages(frameType, mGlobalDataUtils.sCurrMaxChannels));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageScrolled(MessageEvent.PageEvent event) {
        // Only event code 0 selects a tip. The null check guards a position past the last tip,
        // since tips follow getPages while pages can differ.
        if (0 == event.getWhat()) {
            int position = Integer.valueOf(event.getMsg().toString());
            if (null == mVideoTipsGroup.getChildAt(position)) {
                return;
            }
            ((RadioButton) mVideoTipsGroup.getChildAt(position)).setChecked(true);
        }
    }

    /**
     * Runs the seek or capture on an IO thread and handles its result on the main thread. Both the
     * result and error paths hide the load dialog and clear isTouchSeekBar, so progress updates
     * resume after a failed seek too.
     */
    private void playBackAsy(final int action, final String... params) {
        showLoadDialog();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                Object obj;
                if (action == SEEK) {
                    String time = params[0];
                    obj = mFragmentBackView.seek(time);
                } else {
                    String path = params[0];
                    // For capture, the directory path is created before the child fragment writes
                    // the image into it.
                    FileUtils.createFile(path);
                    obj = mFragmentBackView.captureImage(path);
                }
                emitter.onNext(obj);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        dismissLoadDialog();
                        isTouchSeekBar = false;
                        // The capture popup needs a live activity, so it is only shown while the
                        // fragment is still added.
                        if (isAdded()) {
                            if (CAPTURE == action) {
                                new CapturePopWindow(getActivity(), (BackCapture) result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogManager.e("playBackAsy", throwable.getLocalizedMessage());
                        dismissLoadDialog();
                        isTouchSeekBar = false;
                    }
                });

        // Kept in the shared composite so the pending work can be disposed together with it.
        mCompositeDisposable.add(disposable);
    }

    private void saveTimestampMap(List<MVSPTimeSeg> segments) {
        if (segments == null) {
            return;
        }
        List<Timestamp> timestamps = new ArrayList<>();
        // Null segments are skipped. Each remaining one is converted to start and end seconds, and
        // the seek bar is set from the list built so far.
        for (int i = 0; i < segments.size(); i++) {
            MVSPTimeSeg timeSeg = segments.get(i);
            if (timeSeg != null) {
                String fileStartTime = DateUtils.timestamp2Date(timeSeg.STARTTIME, 0L);
                String fileEndTime   = DateUtils.timestamp2Date(timeSeg.ENDTIME, 0L);
                Timestamp timestamp = new Timestamp(DateUtils.dateStr2Seconds(fileStartTime),
                        DateUtils.dateStr2Seconds(fileEndTime), 0);
                timestamps.add(timestamp);
                initSeekerBar(timestamps);
            }
        }
    }

    /**
     * Ranges are stored under key 0 in the range manager and read back for the seek bar, so the
     * bar shows exactly the list just set.
     */
    private void initSeekerBar(List<Timestamp> timestamps) {
        Map<Integer, List<Timestamp>> timestampMap = new ConcurrentHashMap<>();
        timestampMap.put(0, timestamps);
        VideoTimeRangeManager.newInstance().set(timestampMap);
        mXSeekBar.setTimeRange(VideoTimeRangeManager.newInstance().get().get(0));
    }

    @Override
    public void permissionAccess(String permission) {
        // Snapshots go under a per-vehicle folder on external storage, named after the car.
        playBackAsy(CAPTURE, Environment.getExternalStorageDirectory() + "/MVSP2.1/playback/snapshot/"
                + mCarInfoEntity.getCarName() + "/");
    }

    @Override
    public void permissionDenied() {

    }

    @Override
    public void onRefreshData(int scaleMode) {
        SharedPreferencesUtil.getInstance().setVideoScale(scaleMode);
        if (mFragmentBackView != null) {
            mFragmentBackView.onChangeVideoSize(-1, scaleMode, 0.0F);
        }
    }

    @Override
    public void onCallback(int time) {
        // Ignored while the user drags or once the end is reached, so playback ticks don't fight
        // the finger. The second is still stored, but the display only moves when time exceeds
        // mParams: with mParams 100, a tick of 99 updates nothing on screen.
        if (isTouchSeekBar || time >= mEndSeconds) {
            return;
        }
        mCurrentSeconds = time;
        int progress = (int) (time * 1f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        if (time > mParams) {
            mParams = time;
            LogManager.d(TAG, "params is " + time);
            setTimestampAndProgress(time, progress, getCurrentSpeed());
        }
    }

    /**
     * Resets all static playback state and the shared focus channel and frame type. A new instance
     * then reads start time and channels fresh from its entity and shows four channels at once
     * again.
     */
    @Override
    public void recycle() {
        if (mFragmentBackView != null) {
            mFragmentBackView.recycle();
        }
        mStartTime = null;
        mCurrentSeconds = 0;
        mCurrentSpeed = 1;
        mVideoStatusMap.clear();
        mGlobalDataUtils.setFocusChannel(0);
        mGlobalDataUtils
                .setVideoFrameType(VideoFrameType.GROUP_FOUR);
    }

    /**
     * Four-channel frames fit several channels per page: 6 real channels at 4 per page gives
     * ceil(1.5) = 2 pages. Any other frame type gives one page per real channel.
     */
    protected int getPages(VideoFrameType frameType, int channelCount) {
        int pages        = 0;
        int realChannels = mRealChannelCount;
        if (frameType == VideoFrameType.GROUP_FOUR) {
            pages = (int) Math.ceil(realChannels * 1.f / channelCount);
        } else {
            pages = realChannels;
        }
        return pages;
    }

    @Override
    protected String getCurrentSpeed() {
        // With no player yet, the label defaults to normal speed.
        if (mFragmentBackView == null) {
            return " X1";
        }
        return " X" + mFragmentBackView.getPlaySpeedStr();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mFragmentBackView == null) {
            return;
        }
        // Playback resumes only when the fragment is shown and the user has not paused it.
        mFragmentBackView.pausePlay(hidden || isPause);
    }

    @Override
    public void onProgressChanged(XSeekBar seekBar, int progress, boolean fromUser) {
        // Converts bar progress back to seconds: progress 2500 with mEndSeconds 7200 gives 1800.
        // Only user drags move the label and mCurrentSeconds.
        mSeekSeconds = (int) (progress * 1f * mEndSeconds / SEEKBAR_PROGRESS_MAX);
        if (fromUser) {
            setTimestampAndProgress(mSeekSeconds, progress, getCurrentSpeed());
            mCurrentSeconds = mSeekSeconds;
        }
    }

    @Override
    public void onStartTrackingTouch(XSeekBar seekBar) {
        isTouchSeekBar = true;
    }

    @Override
    public void onStopTrackingTouch(XSeekBar seekBar) {
        // Seeks to the drag target and sets mParams to it, so a backward seek doesn't block later
        // onCallback updates below the old high mark.
        seekDone(mSeekSeconds, mCurrentSeconds);
        mParams = mCurrentSeconds;
    }
}
