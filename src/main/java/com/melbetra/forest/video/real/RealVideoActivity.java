/*
 * Shows live video for one connected vehicle. The user picks which camera channels play, switches
 * between one-, four- and nine-pane layouts, and can use talk, text, capture and playback actions.
 * Channel choice is a bitmask (bit i set means channel i is chosen), kept next to a second mask of
 * the channels the vehicle exposes; the activity keeps both masks, the checkbox strip and a
 * FragmentVideoView in step. onResume rebuilds the strip from the masks and then replaces the
 * video fragment, which is handed the channel map just filled. A one-second timer closes every
 * stream after the configured idle time and, in landscape, hides the control bars. Leaving in
 * portrait stops all video, resets static layout and sound state, and returns to the main tab
 * screen.
 */
package com.melbetra.forest.video.real;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.AnimationListenerImpl;
import com.melbetra.forest.listener.OnGroupListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.monitor.view.TalkPopView;
import com.melbetra.forest.monitor.view.TextPopWindow;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.FileUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.CapturePopWindow;
import com.melbetra.forest.video.base.view.VideoChannelHorizontalScrollView;
import com.melbetra.forest.video.base.view.VideoPopWindow;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the grouping, loading, popup-refresh and permission listener for its fragment and
 * popups.
 */
public class RealVideoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnGroupListener, OnLoadListener,
         VideoPopWindow.OnrefreshListener, PermissionsChecker.PermissionCheckListener {
    private static final String              TAG                = "RealVideoActivity";
    /**
     * Keyed by channel index and filled only for visible channels in initScrollCheckBox; its keys
     * drive getSelectChannels, and its values, through getAllChannels, are handed to the fragment.
     */
    private Map<Integer, ChannelInfo>        mVideoStatusMap    = new LinkedHashMap<>();

    private int                              mChannelCount      = 4;
    /**
     * Bitmask of chosen channels; the default 1 means only channel 0, which getFirstSelectChannel
     * treats as not yet chosen and moves to the first visible channel.
     */
    private int                              mSelectChannel     = 1;
    /**
     * Bitmask of channels the vehicle exposes, read from the entity's channel bit; only these get
     * a checkbox in the strip.
     */
    private int                              mVisibleChannelBit = 1;
    /**
     * Count of visible channels, recounted on each initScrollCheckBox run and used for page
     * counts.
     */
    private int                              mRealChannelCount  = 0;
    private ConnectedCarInfoEntity           mInfoEntity;
    private CheckBox[]                       mChannelCheckBox;

    @ViewInject(R.id.video_channelcount_contianer)
    public LinearLayout mChanneCountlLinearLayout;

    @ViewInject(R.id.rg_realvideo_tips)
    public RadioGroup mVideoTipsGroup;

    @ViewInject(R.id.tv_segment_full)
    public TextView mFullScreenText;

    @ViewInject(R.id.btn_open_all)
    public CheckBox mOpenAllCheckBox;

    @ViewInject(R.id.btn_open_voice)
    public CheckBox mMuteImageView;

    @ViewInject(R.id.header_right_iv)
    public ImageView mScaleImageView;

    @ViewInject(R.id.video_rg)
    public RadioGroup mChannelRg;

    @ViewInject(R.id.rb_segment1)
    public RadioButton mSingleButton;

    @ViewInject(R.id.rb_segment4)
    public RadioButton mSegment4Button;

    @ViewInject(R.id.rb_segment9)
    public RadioButton mSegment9Button;

    @ViewInject(R.id.progress_view)
    public View mProgressView;

    @ViewInject(R.id.header_left_iv)
    public ImageView mBackImageView;
    @ViewInject(R.id.video_videochannelhorizontalscrollview)
    public VideoChannelHorizontalScrollView mVideoChannelHorizontalScrollView;

    @ViewInject(R.id.lay_pop_intercom)
    public View mInterComView;

    @ViewInject(R.id.video_open_channel_icon)
    public ImageView mOpenChannelView;

    @ViewInject(R.id.video_checkbox_linearlayout)
    public View mVideoChannelView;

    @ViewInject(R.id.lay_pop_playback)
    public View mPlayBackPopView;

    @ViewInject(R.id.lay_realback)
    public View mRealLayView;

    @ViewInject(R.id.lay_video_bottom)
    public View mLandBottomLay;

    @ViewInject(R.id.lay_video_right)
    public View mLandRightLay;

    private FragmentVideoView  mFragmentVideoView;
    private VideoUtils         mVideoUtils;
    protected VideoPopWindow   mVideoPopWindow;
    private PermissionsChecker mPermissionsChecker = getPermissionsChecker();

    /**
     * Static so the open-all and mute states outlive a recreated activity; initViews copies them
     * back into the checkboxes and recycle resets both to false.
     */
    private static boolean     isAllPlay;
    private static boolean     isMute;
    private boolean            isPortrait          = true;
    /**
     * Pane count of the layout last applied; addFragment compares against it to skip rebuilding
     * the same layout.
     */
    private static int         sUpMaxChannels      = 4;

    private final static int   DALAY_TIME          = 1000;
    /**
     * Time of the last touch; dispatchTouchEvent resets it and the timer measures idle time from
     * it.
     */
    private long               startTimeMillis     = System.currentTimeMillis();
    /**
     * 1500 ms of idle before the landscape bars hide, half a second longer than one timer tick.
     */
    private final static int   DIFFERENCE_TIME     = DALAY_TIME + 500;

    private final static int   CAPTURE_IMAGE       = 0;
    private final static int   CLOSE_ALLVIDEO      = 1;

    private final static String CONNECTED_CARINFO  = "ConnectedCarInfoEntity";
    private final static String FIRST_OPENCHANNEL  = "FIRST_OPENCHANNEL";
    /**
     * Idle limit in milliseconds before all video is closed; 0 turns the timer off.
     */
    private long               mRealVideoSetTime;
    private Timer              mUpdateTimer;
    private TimerTask          mUpdateTimerTask;

    /**
     * -1 until a channel is chosen; set from the first visible channel or from the fragment's
     * focus event, and saved across recreation.
     */
    private int                mFirstSelectedChannel = -1;


    @Override
    public int bindLayout() {
        return R.layout.activity_real_video;
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked is already the new
     * state. The mask is updated first, then pushed to the entity and the fragment, and
     * checkChannelStatus last re-syncs the open-all box.
     */
    private final View.OnClickListener mChannelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int channelIndex = (int) v.getTag();
            LogManager.d(TAG, "channelIndex=" + channelIndex);

            boolean isChecked = mChannelCheckBox[channelIndex].isChecked();
            setChannelInfo(isChecked, channelIndex);

            LogManager.d(TAG, "mChannel = " + mSelectChannel);

            mInfoEntity.setSelectedChannel(mSelectChannel);
            mChannelCount = mInfoEntity.getChannelCount();
            List<ChannelInfo> channelLists = mVideoUtils.getAllChannels(mVideoStatusMap);
            LogManager.d(TAG, channelLists.toString());
            mFragmentVideoView.switchChannelPlay(channelIndex, mSelectChannel, channelLists);
            checkChannelStatus(mSelectChannel);
        }
    };

    private void initViews() {
        // Converts the configured minutes to milliseconds, e.g. 5 gives 300000; a value of 0 makes
        // startTimer do nothing.
        mRealVideoSetTime = mServerUtils.videoRecordLen * 60 * 1000;
        // The layout buttons exist only in portrait; there the timer only closes idle video, while
        // in landscape it also hides the bars.
        if (isPortrait) {
            setRadioButton(mFullScreenText, R.drawable.video_landscape_screen, false);
            mChannelRg.setOnCheckedChangeListener(this);
            setRadioButton(mSingleButton, R.drawable.video_segment1_selector, false);
            setRadioButton(mSegment4Button, R.drawable.video_segment4_selector, false);
            // Four panes is the starting layout; onCheckedChanged ignores this call because the
            // button is not pressed.
            mSegment4Button.setChecked(true);
            setRadioButton(mSegment9Button, R.drawable.video_segment9_selector, false);
            // Playback is offered only when an active safety port is set, that is, when the port
            // is not -1.
            mPlayBackPopView.setVisibility(ServerUtils.getInstance().getActiveSafetyPort() == -1 ? View.GONE : View.VISIBLE);
            startTimer(false);

        } else {
            startTimer(true);
        }
        mOpenAllCheckBox.setChecked(isAllPlay);
        mMuteImageView.setChecked(isMute);
        // Starts with the landscape bars hidden; a touch shows them again.
        setLandViewVisibility(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation and saved state are read ahead of super.onCreate; doBusiness reads the
        // intent extra only when mInfoEntity is still null after this restore.
        isPortrait = VideoUtils.isPortrait(this);
        if (null != savedInstanceState) {
            mInfoEntity = (ConnectedCarInfoEntity) savedInstanceState.getSerializable(CONNECTED_CARINFO);
            mFirstSelectedChannel = savedInstanceState.getInt(FIRST_OPENCHANNEL);
        }
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogManager.d(TAG, "onResume mSelectChannel is " + mSelectChannel);
        // Runs before initScrollCheckBox so the strip checks the corrected first channel.
        getFirstSelectChannel();
        initScrollCheckBox(mChannelCount, mSelectChannel);
        checkChannelStatus(mSelectChannel);
        // Comes after the strip is built, since the fragment is given the channel list from
        // mVideoStatusMap.
        addVideoFragment();
    }

    /**
     * 初始化多通道控件
     */
    private void initScrollCheckBox(int count, int channel) {
        int screenChannelCount = (int) getResources().getDimension(R.dimen.video_channel_select_width);
        mVideoChannelHorizontalScrollView.setPagesScrollParms(screenChannelCount, count);
        mChanneCountlLinearLayout.removeAllViews();
        RelativeLayout[] relatives = new RelativeLayout[count];
        mChannelCheckBox = new CheckBox[count];
        TextView[] channelTexts = new TextView[count];
        boolean isChecked = false;
        boolean visible = true;
        long mSelectTime = 0;
        mRealChannelCount = 0;
        // A checkbox is made for every index below count, but only indexes whose visible bit is
        // set join the layout and the map. Example: count 4, visible mask 0b1011 and channel mask
        // 0b0010 add channels 0, 1 and 3, check only channel 1, and leave mRealChannelCount at 3.
        for (int index = 0; index < count; ++index) {
            relatives[index] = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_channel_item, null);
            mChannelCheckBox[index] = (CheckBox) relatives[index].findViewById(R.id.video_channel_cb);
            // The tag is the channel index that the click listener reads back.
            mChannelCheckBox[index].setTag(index);
            channelTexts[index] = (TextView) relatives[index].findViewById(R.id.video_channel_tv);
            // Labels are one-based while tags and mask bits are zero-based.
            channelTexts[index].setText(String.valueOf(index + 1));
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(index);
            visible = ((mVisibleChannelBit >> index) & 1) != 0;
            isChecked = ((channel >> index) & 1) != 0;
            mChannelCheckBox[index].setChecked(isChecked);
            // A checked channel's time starts now; unchecked ones keep 0.
            mSelectTime = isChecked ? System.currentTimeMillis() : 0;
            channelInfo.setTime(mSelectTime);
            mChannelCheckBox[index].setOnClickListener(mChannelOnClickListener);
            if (visible) {
                mVideoStatusMap.put(index, channelInfo);
                mChanneCountlLinearLayout.addView(relatives[index]);
                mRealChannelCount++;
            }
        }
        LogManager.d(TAG, "initScrollCheckBox mSelectChannel is " + mSelectChannel);
    }

    /**
     * 更新选中通道掩码及通道状态
     */
    private void setChannelInfo(boolean isChecked, int channelIndex) {
        ChannelInfo sinChannelInfo = new ChannelInfo();
        sinChannelInfo.setChannel(channelIndex);

        // Unchecking with an empty mask returns without touching the map.
        if (!isChecked) {
            if (mSelectChannel == 0) {
                return;
            }
            // Example: with mask 5 (channels 0 and 2), unchecking channel 2 gives 5 - 4 = 1;
            // checking channel 1 instead gives 5 + 2 = 7.
            mSelectChannel -= (1 << channelIndex);
        } else {
            mSelectChannel += (1 << channelIndex);
        }
        sinChannelInfo.setPlay(isChecked);

        ChannelInfo tempChannelInfo = mVideoStatusMap.get(channelIndex);

        // The map entry is replaced only when the stored one is not playing; the new entry keeps
        // the stored start time, or now if it had none.
        if (tempChannelInfo != null && !tempChannelInfo.isPlay()) {
            sinChannelInfo.setTime(tempChannelInfo.getTime() == 0 ? System.currentTimeMillis() : tempChannelInfo.getTime());
            mVideoStatusMap.put(channelIndex, sinChannelInfo);
        }
    }

    /**
     * Sets each checkbox from the given mask and marks open-all only when every visible channel is
     * selected; hidden channels don't count. Example: visible 0b0111 with mask 0b0111 gives true,
     * while mask 0b0011 gives false because channel 2 is visible but off.
     */
    private void checkChannelStatus(int isHaveChhanel) {
        boolean isAll = true;
        for (int checkbox = 0; checkbox < mChannelCheckBox.length; checkbox++) {
            boolean isSelect = ((isHaveChhanel >> checkbox) & 1) != 0;
            if (isSelect) {
                mChannelCheckBox[checkbox].setChecked(true);
            } else {
                mChannelCheckBox[checkbox].setChecked(false);
                if (((mVisibleChannelBit >> checkbox) & 1) != 0) {
                    isAll = false;
                }
            }
        }
        LogManager.d(TAG, "checkChannelStatus mSelectChannel is " + mSelectChannel);
        isAllPlay = isAll;
        mOpenAllCheckBox.setChecked(isAll);
    }

    /**
     * 设置全部通道的选中状态
     */
    private void checkAllCheckBox(boolean isSelect) {
        // Each box's bit goes through setChannelInfo; with an empty mask, unchecking leaves it at
        // 0, which is how the close path clears the boxes after zeroing the mask.
        for (int index = 0; index < mChannelCheckBox.length; index++) {
            mChannelCheckBox[index].setChecked(isSelect);
            setChannelInfo(isSelect, index);
        }
        isAllPlay = isSelect;
        mOpenAllCheckBox.setChecked(isSelect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
        // The idle timer goes with this screen, so it can't close a later screen's video.
        freeTimer();
    }

    @OnClick(R.id.header_left_iv)
    public void back(View view) {
        backUp();
    }

    @OnClick(R.id.header_right_iv)
    public void videoScale(View view) {
        videoScalePopWindow(mScaleImageView);
    }

    @OnClick(R.id.tv_segment_full)
    public void full(View view) {
        // 设置横放
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @OnClick(R.id.video_open_channel_icon)
    public void openChannel(View view) {
        Animation videoCheckboxlinear_in = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_in);
        Animation videoCheckboxlinear_out = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_out);
        // The strip slides in when hidden and slides out when shown.
        if (mVideoChannelView.getVisibility() == View.INVISIBLE) {
            setAnimation(videoCheckboxlinear_in, View.VISIBLE, mVideoChannelView, mOpenChannelView);
        } else {
            setAnimation(videoCheckboxlinear_out, View.INVISIBLE, mVideoChannelView, mOpenChannelView);
        }
    }

    @OnClick(R.id.lay_pop_intercom)
    public void talk(View view) {
        talk();
    }

    @OnClick(R.id.lay_pop_sendmessage)
    public void sendText(View view) {
        sendText();
    }

    @OnClick(R.id.lay_pop_capture)
    public void capture(View view) {
        capture();
    }

    @OnClick(R.id.lay_pop_playback)
    public void playBack(View view) {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("deviceId", mInfoEntity.getVehicleId());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_open_all)
    public void openAllChannel(View view) {
        // The flipped state is applied to every box, then getSelectChannels rebuilds the mask from
        // the map keys, replacing whatever setChannelInfo added.
        isAllPlay = !isAllPlay;
        checkAllCheckBox(isAllPlay);
        getSelectChannels();
        mInfoEntity.setSelectedChannel(mSelectChannel);
        mOpenAllCheckBox.setChecked(isAllPlay);
        mFragmentVideoView.controlAllVideo(mSelectChannel);
    }

    /**
     * Example: with map keys 0, 1 and 3 and open-all on, the mask becomes 1 + 2 + 8 = 11; with
     * open-all off it stays 0.
     */
    private void getSelectChannels() {
        mSelectChannel = 0;
        if (!isAllPlay) {
            return;
        }
        Set<Integer> channels = mVideoStatusMap.keySet();
        Iterator<Integer> channelIterator = channels.iterator();
        while (channelIterator.hasNext()) {
            int channel = channelIterator.next();
            mSelectChannel += (1 << channel);
        }
    }

    @OnClick(R.id.btn_open_voice)
    public void openVoice(View view) {
        // The toggled state is kept statically and passed to the fragment; isIsMute exposes it to
        // other classes.
        isMute = !isMute;
        mMuteImageView.setChecked(isMute);
        mFragmentVideoView.setMute(isMute);
    }

    public static boolean isIsMute() {
        return isMute;
    }

    @OnClick(R.id.video_left)
    public void videoLeft(View view) {
        mVideoChannelHorizontalScrollView.onScrollPages(VideoChannelHorizontalScrollView.SCROLL_LEFT);
    }

    @OnClick(R.id.video_right)
    public void videoRight(View view) {
        mVideoChannelHorizontalScrollView.onScrollPages(VideoChannelHorizontalScrollView.SCROLL_RIGHT);
    }

    private void talk() {
        // An offline vehicle gets a toast and no permission request.
        if (!mInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        // Request code 1 marks talk and 2 marks capture; onRequestPermissionsResult uses them to
        // rerun the matching check after the system dialog, which then reaches permissionAccess
        // when granted.
        mPermissionsChecker.setRequestCode(1);
        mPermissionsChecker.doCheck(this, Manifest.permission.RECORD_AUDIO, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            talk();
        } else if (requestCode == 2) {
            capture();
        }
    }

    private void sendText() {
        if (!mInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        TextPopWindow textPopWindow = new TextPopWindow(this, mInfoEntity);
        textPopWindow.setOnLoadListener(this);
        textPopWindow.showPopupWindow();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Only a user press rebuilds the layout, so programmatic setChecked calls from initViews
        // and setSelectButtonStatus are ignored.
        boolean pressed = group.findViewById(checkedId).isPressed();
        if (!pressed) {
            return;
        }
        boolean isMultiView = true;
        // The frame type given here is replaced inside addFragment; the nine-pane choice also uses
        // the grouped type and differs only by the count 9.
        Account fragmentAccount = new Account(mDeviceName, mChannelCount, mRealChannelCount, mSelectChannel, mFirstSelectedChannel,
                mVisibleChannelBit, VideoFrameType.GROUP_FOUR.get());
        List<ChannelInfo> channelLists = mVideoUtils.getAllChannels(mVideoStatusMap);
        switch (checkedId) {
            case R.id.rb_segment1:
                isMultiView = false;
                addFragment(VideoFrameType.SINGLE, 1, fragmentAccount, channelLists);
                break;
            case R.id.rb_segment4:
                addFragment(VideoFrameType.GROUP_FOUR, 4, fragmentAccount, channelLists);
                break;
            case R.id.rb_segment9:
                addFragment(VideoFrameType.GROUP_FOUR, 9, fragmentAccount, channelLists);
                break;
        }
        eventPostMsg(new MessageEvent.SurfaceStatus(isMultiView));
        // Records the count addFragment applied, or the unchanged one when it returned early.
        sUpMaxChannels = GlobalDataUtils.sCurrMaxChannels;
    }

    private void getFirstSelectChannel() {
        // Only the default mask 1 is adjusted. Example: visible mask 0b1100 over four channels
        // skips 0 and 1, so channel 2 becomes first and the mask becomes 4; with bit 0 visible the
        // mask stays 1.
        if (1 != mSelectChannel) {
            return;
        }
        for (int channel = 0; channel < mChannelCount; channel++) {
            boolean isSelect = ((mVisibleChannelBit >> channel) & 1) != 0;
            if (isSelect) {
                mFirstSelectedChannel = channel;
                mSelectChannel = 1 << mFirstSelectedChannel;
                break;
            }
        }
    }

    /**
     * 将fragment添加到Activity容器中
     */
    private void addFragment(VideoFrameType frameTypeEnum, int count, final Account account, List<ChannelInfo> channelLists) {
        // Returns when the requested pane count is already showing; otherwise the global count and
        // frame type are updated before the fragment rebuilds.
        if (sUpMaxChannels == count) {
            return;
        }
        GlobalDataUtils.sCurrMaxChannels = count;
        account.setFrameType(frameTypeEnum.get());
        mGlobalDataUtils.setVideoFrameType(frameTypeEnum);
        mFragmentVideoView.addFragment(frameTypeEnum, account, channelLists, count);
    }

    private void setAnimation(Animation animation, final int visibility, final View videoChannelView, final View openChannelView) {
        // While the animation runs, the strip isn't clickable and the toggle icon is disabled, so
        // a second tap can't start another animation; the new visibility is set only when it ends.
        videoChannelView.startAnimation(animation);
        animation.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationStart(Animation animation) {
                setChannelViewStatus(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoChannelView.setVisibility(visibility);
                setChannelViewStatus(true);
            }

            private void setChannelViewStatus(boolean status) {
                videoChannelView.setClickable(status);
                openChannelView.setEnabled(status);
            }
        });
    }

    @Override
    public void updateChannel(int maxChannels, VideoFrameType addType) {
        // Called back by the fragment when its layout changes. Page tips are refreshed in both
        // orientations, but the layout buttons exist only in portrait.
        mVideoUtils.addVideoTips(this, mVideoTipsGroup, getPages(addType, maxChannels));
        if (!isPortrait) {
            return;
        }
        if (addType == VideoFrameType.SINGLE) {
            // In single view the button follows maxChannels, yet the stored pane count becomes 1.
            RadioButton singleButton = null;
            if (maxChannels == 1) {
                singleButton = mSingleButton;
            } else if (maxChannels == 4) {
                singleButton = mSegment4Button;
            } else {
                singleButton = mSegment9Button;
            }
            setSelectButtonStatus(singleButton, 1);
        } else {
            // In grouped view any count other than 4 selects the nine-pane button.
            if (4 == maxChannels) {
                setSelectButtonStatus(mSegment4Button, maxChannels);
            } else {
                setSelectButtonStatus(mSegment9Button, maxChannels);
            }
        }
    }

    private void setSelectButtonStatus(RadioButton button, int maxChannels) {
        // Both the global and the local pane counts are updated even when no button is given.
        if (button != null) {
            button.setChecked(true);
        }
        GlobalDataUtils.sCurrMaxChannels = maxChannels;
        sUpMaxChannels = maxChannels;
    }

    private void capture() {
        // Capture needs external storage write access; the granted path continues in
        // permissionAccess.
        mPermissionsChecker.setRequestCode(2);
        mPermissionsChecker.doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
    }

    @Override
    public void findViews() {
        initViews();
    }

    private String   mDeviceName       = "";

    @Override
    public void doBusiness(Context mContext) {
        // Keeps an entity restored in onCreate and reads the intent extra only when none was
        // restored.
        if (null == mInfoEntity) {
            mInfoEntity = (ConnectedCarInfoEntity) getIntent().getSerializableExtra(CONNECTED_CARINFO);
        }
        mVideoUtils = VideoUtils.getInstance();
        // 获取到车辆的状态信息

        if (null != mInfoEntity) {
            mChannelCount = mInfoEntity.getChannelCount();
            mSelectChannel = mInfoEntity.getSelectedChannel();
            mDeviceName = mInfoEntity.getCarName();
            mVisibleChannelBit = mInfoEntity.getChannelBit();
        }
        LogManager.d(TAG, "doBusiness mSelectChannel is " + mSelectChannel + ",visibleChannelBit == " + mVisibleChannelBit);
        // Half of the bottom bar height is stored globally.
        GlobalDataUtils.sBottomHeight = (int) (getResources().getDimension(R.dimen.video_bottom_heigth) / 2);
        mVideoPopWindow = new VideoPopWindow(this);
        mVideoPopWindow.setOnrefreshListener(this);

    }

    private void addVideoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The old fragment is removed and a new one is built from the current masks on every
        // resume, with the mute state passed in.
        if (mFragmentVideoView != null) {
            ft.remove(mFragmentVideoView);
        }
        VideoFrameType videoFrameType = mGlobalDataUtils.getVideoFrameType();
        LogManager.d(TAG, "addVideoFragment mSelectChannel is " + mSelectChannel);
        final Account fragmentAccount = new Account(mDeviceName, mChannelCount, mRealChannelCount, mSelectChannel, mFirstSelectedChannel,
                mVisibleChannelBit, videoFrameType.get());
        List<ChannelInfo> channelLists = mVideoUtils.getAllChannels(mVideoStatusMap);
        mFragmentVideoView = FragmentVideoView.getInstance(fragmentAccount, channelLists, isMute);
        mFragmentVideoView.setParentActivity(this);
        mFragmentVideoView.setOnLoadListener(this);
        mFragmentVideoView.setGroupListener(this);
        // The first page count assumes four panes per page whatever the frame type.
        mVideoUtils.addVideoTips(this, mVideoTipsGroup, getPages(videoFrameType, 4));
        ft.replace(R.id.video_container, mFragmentVideoView, "fragmentvideo");
        // The pending transaction is run at once, so the fragment is attached before later calls
        // reach it.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameChangedListener(MessageEvent.FrameChangedEvent event) {
        int what = event.getWhat();
        VideoFrameType type = (VideoFrameType) event.getMsg();
        mVideoUtils.addVideoTips(this, mVideoTipsGroup, getPages(type, GlobalDataUtils.sCurrMaxChannels));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameFocusListener(MessageEvent.FocusEvent event) {
        // The focused channel is passed to the next Account and saved in onSaveInstanceState.
        mFirstSelectedChannel = (int) event.getMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageScrolled(MessageEvent.PageEvent event) {
        int what = event.getWhat();
        // A what of 0 carries a page index; the matching tip button is checked, and an index past
        // the last tip is ignored.
        if (what == 0) {
            int position = Integer.valueOf(event.getMsg().toString());
            View view = mVideoTipsGroup.getChildAt(position);
            if (view == null) {
                return;
            }
            RadioButton button = (RadioButton) view;
            button.setChecked(true);
        }
    }

    @Override
    public void showLoadDialog() {
        // Visibility changes go through View.post so the timer thread can call this and
        // dismissLoadDialog; the change itself runs on the UI thread.
        if (View.GONE == mProgressView.getVisibility()) {
            mProgressView.post(() -> {
                mProgressView.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void dismissLoadDialog() {
        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.post(() -> {
                mProgressView.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void onRefreshData(int screen) {
        // Called from the scale popup with the chosen screen value.
        mFragmentVideoView.onChangeVideoSize(-1, screen, 0);
    }

    /**
     * Runs either a capture or a close-all off the main thread, shows the progress view meanwhile,
     * and handles the result on the main thread; the disposable joins mCompositeDisposable. For a
     * capture, path[0] is the snapshot folder.
     */
    private void realVideoTask(int type, String... path) {
        showLoadDialog();
        Disposable subscribe = Observable.create(e -> {
            if (type == CAPTURE_IMAGE) {
                String capturePath = path[0];
                FileUtils.createFile(capturePath);
                // The fragment's capture result is emitted here and cast to BackCapture for the
                // popup.
                e.onNext(mFragmentVideoView.captureImage(capturePath));
            } else {
                if (mFragmentVideoView != null) {
                    // The open streams are taken here, before recycle marks them all closed.
                    mFragmentVideoView.stopVideo();
                    mFragmentVideoView.controlAllVideo(0);
                }
                // Zeroing the mask makes later timer ticks return early until a channel is opened
                // again.
                mSelectChannel = 0;
                e.onNext(new BackCapture());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {
            BackCapture backCapture = (BackCapture) obj;
            dismissLoadDialog();
            if (type == CAPTURE_IMAGE) {
                new CapturePopWindow(this, backCapture);
            } else {
                // With the mask at 0, setChannelInfo returns early for every box, so only the
                // checkboxes change and the map is left as it was.
                checkAllCheckBox(false);
                // The idle timer passes a path so the screen stays open with video closed; the
                // back path passes none and leaves for the main tab screen after recycle.
                if (path.length != 0) {
                    return;
                }
                recycle();
                push(MainTabActivity.class);
                finish();
            }
        }, throwable -> {
            LogManager.e("realVideoTask", throwable.getLocalizedMessage());
        });
        mCompositeDisposable.add(subscribe);
    }

    private void recycle() {
        // Puts static and global layout state back to defaults (four grouped panes, focus 0,
        // all-play and mute off) so the next visit starts from them.
        GlobalDataUtils.sCurrMaxChannels = 4;
        sUpMaxChannels = 4;
        if (mFragmentVideoView != null) {
            mFragmentVideoView.recycle();
        }
        mGlobalDataUtils.setFocusChannel(0);
        mGlobalDataUtils.setVideoFrameType(VideoFrameType.GROUP_FOUR);
        isAllPlay = false;
        isMute = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by backUp and not passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backUp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backUp() {
        // In portrait, back closes every stream and leaves; in landscape it stops the timer and
        // rotates to portrait.
        if (isPortrait) {
            realVideoTask(CLOSE_ALLVIDEO);
        } else {
            freeTimer();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 弹出视频缩放的popupwindow
     */
    protected void videoScalePopWindow(View view) {
        if (mVideoPopWindow != null) {
            mVideoPopWindow.showPopupWindow(view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the idle time and brings back the landscape bars.
        startTimeMillis = System.currentTimeMillis();
        setLandViewVisibility(true);
        return super.dispatchTouchEvent(ev);
    }

    private void setLandViewVisibility(boolean show) {
        // Portrait has no bars to hide.
        if (isPortrait) {
            return;
        }
        mLandBottomLay.post(() -> {
            mLandBottomLay.setVisibility(show ? View.VISIBLE : View.GONE);
        });
        mLandRightLay.post(() -> {
            mLandRightLay.setVisibility(show ? View.VISIBLE : View.GONE);
        });
        mBackImageView.post(() -> {
            mBackImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        });

    }

    private void freeTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

    private void startTimer(final boolean isLand) {
        // A zero limit leaves no timer running.
        if (0 == mRealVideoSetTime) {
            return;
        }
        // Any earlier timer is cancelled first so only one runs.
        freeTimer();
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                long endTimeMills = System.currentTimeMillis();
                // Example: with a 300000 ms limit and the last touch 300500 ms ago, a tick closes
                // every open channel but keeps the screen; in landscape the bars had already
                // hidden once idle time reached 1500 ms.
                long reduceTime = endTimeMills - startTimeMillis;
                if (isLand) {
                    if (reduceTime >= DIFFERENCE_TIME) {
                        setLandViewVisibility(false);
                    }
                }
                if (reduceTime >= mRealVideoSetTime) {
                    if (mSelectChannel == 0) {
                        return;
                    }
                    realVideoTask(CLOSE_ALLVIDEO, "back");
                }
            }
        };
        // The first tick runs at once, then one every 1000 ms on the Timer's own thread.
        mUpdateTimer.schedule(mUpdateTimerTask, 0, DALAY_TIME);
    }

    /**
     * 计算Page页数量
     */
    protected int getPages(VideoFrameType type, int mMaxChannels) {
        // Example: six visible channels give ceil(6 / 4.0) = 2 pages at four panes and 1 page at
        // nine; any other frame type gives one page per visible channel, so 6.
        int count = mRealChannelCount;
        if (type == VideoFrameType.GROUP_FOUR) {
            count = (int) Math.ceil(mRealChannelCount * 1.0f / mMaxChannels);
        }
        return count;
    }

    @Override
    public void permissionAccess(String permission) {
        // Reached once the permission is granted; talk opens its popup anchored on the intercom
        // view.
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            TalkPopView talkPopView = new TalkPopView(this, mInfoEntity);
            talkPopView.setOnLoadListener(this);
            talkPopView.showPopupWindow(mInterComView);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A capture needs at least one open channel; the image goes to a snapshot folder named
            // after the app on external storage.
            if (mSelectChannel == 0) {
                showToast(getString(R.string.video_capture_tip_open_video));
                return;
            }
            if (null != mFragmentVideoView) {
                String appName = getResources().getString(com.simple.spiderman.R.string.app_name);
                realVideoTask(CAPTURE_IMAGE, Environment.getExternalStorageDirectory() + "/" + appName + "/snapshot/MVSP/");
            }
        }
    }

    @Override
    public void permissionDenied() {
        // Re-enables the intercom view after a denial.
        mInterComView.setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The entity and first channel are saved so onCreate can restore them before doBusiness
        // runs.
        super.onSaveInstanceState(outState);
        outState.putSerializable(CONNECTED_CARINFO, mInfoEntity);
        outState.putInt(FIRST_OPENCHANNEL, mFirstSelectedChannel);
    }

}
