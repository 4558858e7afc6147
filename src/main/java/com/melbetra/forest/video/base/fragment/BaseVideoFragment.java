/*
 * Hosts a pager of channel video pages and keeps the playback state for one device account. In
 * onCreate, the arguments fill in the account, channel list, time range and timeline segments.
 * addFragment then swaps in a single-channel or grouped pager built from that state. EventBus
 * subscribers on the main thread update the focused list index and the current page from page,
 * focus, double-tap and page-change events. They then push name, size and frame-colour updates
 * down through the pager. The focused index, the page position and the page size sMaxChannels
 * together decide which page and slot a channel lands in. sMaxChannels is static, so every
 * instance shares it.
 */
package com.melbetra.forest.video.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnGroupListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.PlayBackUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseVideoFragment extends BaseFragment implements OnScaleListener {

    protected static final String TAG = "BaseVideoFragment";
    /**
     * Number of channels per page. addFragment sets it and recycle resets it to 4, and either
     * change affects every instance.
     */
    protected static int sMaxChannels = 4;
    protected GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    protected FragmentManager mFragmentManager;
    protected FragmentTransaction mFragmentTransaction;
    protected BaseFragmentViewPager mBaseFragmentViewPager;
    protected VideoFrameType mVideoFrameType = VideoFrameType.GROUP_FOUR;
    protected Activity mParentActivity;
    protected OnPlayBackListener onPlayBackListener;
    protected Account mAccount;
    protected List<ChannelInfo> mChannelInfoStates;
    /**
     * Position of the focused channel in mChannelInfoStates, not the channel number itself.
     */
    protected int mFocusChannelIndex = 0;
    protected int mSelectChannel;
    protected int mVisibleChannel;
    /**
     * Keyed by channel number; true where a stream is open. isHasPlayChannel reads it and recycle
     * clears it.
     */
    protected Map<Integer, Boolean> isOpenStreamTag = new ConcurrentHashMap<>();
    protected int mChannelCount;
    protected int mCreatedChannels = 0;
    /**
     * Indexed by list position and sized to mChannelCount in onCreate. Entries are filled as
     * surface views are looked up.
     */
    protected VideoSurfaceView[] mNativeSurfaceViews;
    protected int mFirstChannelOfPage;
    protected boolean isPause;
    protected OnGroupListener mGroupListener;
    //回放摘要
    protected static final int TIME_MINLEN = 14;
    /**
     * Keys for the argument bundle that initArguments reads.
     */
    protected static final String START_TIME = "startTime";
    protected static final String END_TIME = "endTime";
    protected static final String CURRENT_TIME = "currentSeconds";
    protected static final String MVSP_TIMESEGS = "mvspTimeSegs";
    protected static final String IS_MUTE = "isMute";
    protected static final String CHANNELSTATUS = "channelstatus";
    protected static final String VIDEO_SIZE = "videoSize";
    protected static final String GPS_INDEX = "gpsIndex";
    protected static final String ACCOUNT = "account";
    protected String mStartTime;
    protected String mEndTime;
    protected int mCurrentSeconds;
    protected List<MVSPTimeSeg> mMvspTimeSegs = new ArrayList<>();
    /**
     * Raw segment string from the arguments. onCreate parses it into mMvspTimeSegs only when it is
     * non-empty.
     */
    private String mMvspTimeSegStr = "";
    protected boolean isMute;
    protected String mDeviceName;
    protected long mVideoSize;
    protected int gpsIndex = 0;
    protected int mUserId;
    protected int mCurrentPosition = 0;
    /**
     * Current scale mode. onCreate replaces it with the stored preference, and each
     * onChangeVideoSize call overwrites it.
     */
    protected int mCurrentScale = VideoUtils.SCALE_SOURCE;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from holding this fragment and delivering events to it
        // after destruction.
        unRegisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int bindLayout() {
        return R.layout.video_fragmentview;
    }

    @Override
    public void initViews(View view) {
        // The child manager nests the pager inside this fragment's own container. addFragment
        // begins its transaction on this manager, so this must run first.
        mFragmentManager = getChildFragmentManager();
    }

    @Override
    public void doBusiness(Context context) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the arguments are read, so the subscriber methods below receive events
        // for the whole life of the fragment.
        registerEventBus();
        initArguments();
        mUserId = mGlobalDataUtils.getUserId();
        // mChannelCount comes from the arguments read above. Without arguments it stays 0 and this
        // array is empty.
        mNativeSurfaceViews = new VideoSurfaceView[mChannelCount];
        if (StringUtil.isNotEmpty(mMvspTimeSegStr)) {
            mMvspTimeSegs = PlayBackUtils.getInstance().array2EntityList(mMvspTimeSegStr);
        }
        mCurrentScale = SharedPreferencesUtil.getInstance().getVideoScale();
    }

    /**
     * Copies the argument bundle into fields once. It is skipped when the bundle is missing or
     * empty, or when mAccount is already set, so a later call does not overwrite live state.
     */
    private void initArguments() {
        Bundle args = getArguments();
        if (null != args && args.size() > 0 && null == mAccount) {
            // Sets the class loader so the parcelable account and serializable channel list unpack
            // with the app's classes.
            args.setClassLoader(ChannelInfo.class.getClassLoader());
            LogManager.d(TAG, "getArguments()=" + args + "\nargs.size()=" + args.size());
            mAccount = args.getParcelable(ACCOUNT);
            mChannelInfoStates = (List<ChannelInfo>) args.getSerializable(CHANNELSTATUS);
            mStartTime = args.getString(START_TIME);
            mEndTime = args.getString(END_TIME);
            gpsIndex = args.getInt(GPS_INDEX);
            mCurrentSeconds = args.getInt(CURRENT_TIME);
            mVideoSize = args.getLong(VIDEO_SIZE);
            mMvspTimeSegStr = args.getString(MVSP_TIMESEGS);
            // getChannelIndex searches mChannelInfoStates, so the list must be read above this
            // line.
            mFocusChannelIndex = getChannelIndex(mAccount.getCurChannel()); // 默认开始选中通道
            mSelectChannel = mAccount.getShowChannel();
            mVisibleChannel = mAccount.getVisibleChannel();
            mChannelCount = mAccount.getRealChannelCount();
            // Any frame type other than SINGLE falls back to the four-per-page grid.
            if (mAccount.getFrameType() == VideoFrameType.SINGLE.get()) {
                mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                mVideoFrameType = VideoFrameType.GROUP_FOUR;
            }
            mDeviceName = mAccount.getDevName();
            isOpenStreamTag = GlobalDataUtils.getInstance().getIsOpenStreamTag();
            // A shared map whose size differs from the channel count is replaced with an empty
            // one. For example, an 8-entry map is dropped for a 4-channel device.
            if (isOpenStreamTag == null || mChannelCount != isOpenStreamTag.size()) {
                isOpenStreamTag = new ConcurrentHashMap<>(mChannelCount);
            }
        }
    }

    /**
     * Rebuilds the pager for a frame type. It takes the focused list index from the global focus,
     * or from the first channel's index when the global focus is 0. It then derives the page and
     * the bottom-bar height, replaces the container content with a new single or grouped pager,
     * and notifies the group listener.
     */
    public void addFragment(VideoFrameType videoFrameType, Account account, List<ChannelInfo> views, int maxChannels) {

        mVideoFrameType = videoFrameType;
        mAccount = account;
        mChannelInfoStates = views;
        int cur = mGlobalDataUtils.getFocusChannel();
        if (cur == 0) {
            mFocusChannelIndex = getChannelIndex(mChannelInfoStates.get(0).getChannel());
        } else {
            mFocusChannelIndex = cur;
        }
        sMaxChannels = maxChannels;
        int tabBottomHeight = (int) (getResources().getDimension(R.dimen.video_bottom_heigth) + getResources().getDimension(R.dimen.tab_bottom_height));
        // The bottom height is divided by the square root of the page size, and a page size of 1
        // uses 4 instead. For example, a combined height of 200 with 4 per page gives 200 / 2 =
        // 100; with 9 per page it gives 200 / 3, truncated to 66.
        GlobalDataUtils.sBottomHeight = (int) (tabBottomHeight / Math.pow((sMaxChannels == 1 ? 4 : sMaxChannels), 0.5));
        // The focus index is already a list position, so it is divided by the page size directly.
        // For example, with 4 per page, index 5 gives page 1.
        mCurrentPosition = mFocusChannelIndex / sMaxChannels;
        if (null != mBaseFragmentViewPager) {
            mFragmentTransaction.hide(mBaseFragmentViewPager);
        }
        mFragmentTransaction = mFragmentManager.beginTransaction();
        if (videoFrameType == VideoFrameType.SINGLE) {
            mBaseFragmentViewPager = FragmentSingleViewPager.newInstance(mChannelCount, mFocusChannelIndex,
                    mChannelInfoStates);
        } else if (videoFrameType == VideoFrameType.GROUP_FOUR) {
            // Runs the current first slot through the modulo so it stays below the page size.
            setFirstChannelOfPage(mFirstChannelOfPage);
            mBaseFragmentViewPager = FragmentGroupViewPager.newInstance(mDeviceName, mChannelCount,
                    mCurrentPosition, mChannelInfoStates, sMaxChannels);
        }
        // replace removes whatever the container held before adding the new pager.
        // commitAllowingStateLoss lets the commit happen even after state is saved, and that
        // change is not kept on restore.
        mFragmentTransaction.replace(R.id.container, mBaseFragmentViewPager);
        mFragmentTransaction.commitAllowingStateLoss();
        if (null != mGroupListener) {
            mGroupListener.updateChannel(BaseVideoFragment.sMaxChannels, videoFrameType);
        }
    }

    /**
     * Reduces a position to its slot within a page. For example, position 6 with 4 per page gives
     * slot 2.
     */
    protected void setFirstChannelOfPage(int position) {
        mFirstChannelOfPage = position % sMaxChannels;
    }

    @Override
    public void onChangeVideoSize(int id, int videoSize, float percent) {
        // Converts the channel number to a list index, applies the size, and remembers the size so
        // page changes can apply it again.
        int channelIndex = getChannelIndex(id);
        setChangeVideoSize(channelIndex, videoSize);
        mCurrentScale = videoSize;
    }

    private void setChangeVideoSize(int channelIndex, int videoSize) {
        if (null == mBaseFragmentViewPager) {
            return;
        }
        // In the grouped layout the index is replaced by -1, and the single layout passes the list
        // index. The percent argument here is always 0.
        mBaseFragmentViewPager.onChangeVideoSize(mVideoFrameType == VideoFrameType.GROUP_FOUR ? -1 : channelIndex,
                videoSize, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageSelected(MessageEvent.PageEvent pageEvent) {
        // Only events with what 1 are handled; their message text holds the page position, and a
        // non-numeric text throws NumberFormatException. The position is stored only in the
        // grouped layout.
        if (pageEvent.getWhat() == 1) {
            int position = Integer.valueOf(pageEvent.getMsg().toString());
            if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
                mCurrentPosition = position;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameFocusListener(MessageEvent.FocusEvent focusEvent) {
        // The message carries a channel number. It is mapped to its list index and stored as the
        // focus, and nothing is redrawn here.
        int channel = (int) focusEvent.getMsg();
        getFocusChannel(channel);
    }

    /**
     * Same lookup as getChannelIndex but without the null or empty check, so mChannelInfoStates
     * must already be set.
     */
    private int getIndex(int channel) {
        for (int i = 0; i < mChannelInfoStates.size(); i++) {
            if (channel == mChannelInfoStates.get(i).getChannel()) {
                return i;
            }
        }
        return channel % sMaxChannels;
    }

    private void getFocusChannel(int channel) {
        int tag = getIndex(channel);
        int size = mChannelInfoStates.size();
        mFocusChannelIndex = tag;
    }

    /**
     * Switches the frame type on a double tap. The event's what is the channel and its message is
     * the new type. Focus moves to that channel, the type is stored globally, the pager is
     * rebuilt, names are reset, and a FrameChangedEvent with the new focus index is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameDoubleTapListener(MessageEvent.DoubleTapEvent doubleTapEvent) {
        int channel = doubleTapEvent.getWhat();
        VideoFrameType videoFrameType = (VideoFrameType) doubleTapEvent.getMsg();
        getFocusChannel(channel);
        mVideoFrameType = videoFrameType;
        mGlobalDataUtils.setVideoFrameType(videoFrameType);
        // If the tapped channel is not in the list, the fallback index may point at another
        // channel, and then no highlight is set.
        if (channel == mChannelInfoStates.get(mFocusChannelIndex).getChannel()) {
            setFocusChannel(mFocusChannelIndex);
        }
        // Rebuilding before resetChannelName means the names are written to the new pager rather
        // than the old one.
        addFragment(videoFrameType, mAccount, mChannelInfoStates, sMaxChannels);
        resetChannelName();
        MessageEvent.FrameChangedEvent frameChangedEvent = new MessageEvent.FrameChangedEvent(mFocusChannelIndex, videoFrameType);
        eventPostMsg(frameChangedEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPageChangeListener(MessageEvent.PageChangeEvent pageChangeEvent) {
        // The page position is updated only in the grouped layout. Focus then moves to the given
        // channel, and names, the current scale and the first-in-page slot are applied again.
        VideoFrameType videoFrameType = pageChangeEvent.getVideoFrameType();
        int channel = pageChangeEvent.getChannel();
        int position = pageChangeEvent.getPosition();
        if (videoFrameType == VideoFrameType.GROUP_FOUR) {
            mCurrentPosition = position;
        }
        mFocusChannelIndex = getChannelIndex(channel);
        resetChannelName();
        setChangeVideoSize(channel, mCurrentScale);
        setFirstChannelOfPage(mFocusChannelIndex);
    }

    /**
     * Finds a channel's surface in the grouped layout. The list index divided by the page size
     * picks the page fragment, and the remainder picks the slot; for example, index 6 with 4 per
     * page gives page 1, slot 2. The view is cached in mNativeSurfaceViews at that index, and null
     * is returned while the page or its views are not ready.
     */
    protected VideoSurfaceView getGroupSurfaceView(int channel) {
        int viewGroupIndex = 0;
        int index = getChannelIndex(channel);
        viewGroupIndex = (int) Math.floor(index * 1.0f / sMaxChannels);
        List<BasePageFragment> mPageFragments = mBaseFragmentViewPager.getFragmentList();
        if (null == mPageFragments) {
            return null;
        }
        if (null == mPageFragments.get(viewGroupIndex)) {
            return null;
        }
        VideoSurfaceView[] surfaceViews = (VideoSurfaceView[]) mPageFragments.get(viewGroupIndex).getVideoSurfaceViews();
        TextView[] textViews = (TextView[]) mPageFragments.get(viewGroupIndex).getChannelNameTextViews();
        if (null == surfaceViews || null == textViews) {
            return null;
        }
        LogManager.d(TAG, "groupVideoPlay is " + System.currentTimeMillis());

        VideoSurfaceView surfaceView = surfaceViews[index % sMaxChannels];
        mNativeSurfaceViews[index] = surfaceView;
        return surfaceView;
    }

    /**
     * In the single layout each page fragment holds one channel, so the list index picks the page
     * directly. The label shows the device name and the one-based channel number, so channel 0
     * shows "Name - 1".
     */
    protected VideoSurfaceView getSingleSurfaceView(int channel) {
        int index = getChannelIndex(channel);
        if (null == mBaseFragmentViewPager) {
            return null;
        }
        List<BasePageFragment> mPageFragments = mBaseFragmentViewPager.getFragmentList();
        if (null == mPageFragments || mPageFragments.size() == 0) {
            return null;
        }
        VideoSurfaceView surfaceViews = (VideoSurfaceView) mPageFragments.get(index).getVideoSurfaceViews();
        TextView textViews = (TextView) mPageFragments.get(index).getChannelNameTextViews();
        if (null == surfaceViews || null == textViews) {
            return null;
        }
        if (!StringUtil.isEmpty(mDeviceName)) {
            textViews.setText(String.format("%s - %s", mDeviceName, channel + 1));
        }
        mNativeSurfaceViews[index] = surfaceViews;
        return surfaceViews;
    }

    /**
     * Stores the focused list index on the account and globally. It then restores the frame colour
     * of disabled channels on the current page and highlights the focused one. Channels are walked
     * by list position, so mChannelInfoStates needs at least mChannelCount entries.
     */
    protected void setFocusChannel(int tag) {
        int oldChannel = tag;
        if (null != mAccount) {
            mAccount.setCurChannel(tag);
        }
        mFocusChannelIndex = tag;
        int focus = mFocusChannelIndex;
        mGlobalDataUtils.setFocusChannel(focus);

        for (int channel = 0; channel < mChannelCount; channel++) {
            // Position divided by the page size gives the page; for example, 5 / 4 is page 1.
            int position = channel / sMaxChannels;
            if (mCurrentPosition == position
                    && !mChannelInfoStates.get(channel).isEnable()) {
                restoreCheckedChannelFrameColor(channel);
            }
        }
        setCheckedChannelFrameColor(oldChannel);
    }

    protected void setCheckedChannelFrameColor(int channel) {
        // Highlighting applies only to the grouped layout and is skipped until a pager exists.
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            return;
        }
        if (null == mBaseFragmentViewPager) {
            return;
        }
        LogManager.d(TAG, "channel is --->" + channel);
        mBaseFragmentViewPager.setCheckedChannelFrameColor(channel);
    }

    protected void restoreCheckedChannelFrameColor(int channel) {
        // Same guards as setCheckedChannelFrameColor: grouped layout only, and only once a pager
        // exists.
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            return;
        }
        if (null == mBaseFragmentViewPager) {
            return;
        }
        mBaseFragmentViewPager.restoreCheckedChannelFrameColor(channel);
    }

    public void setParentActivity(Activity mParentActivity) {
        this.mParentActivity = mParentActivity;
    }

    /**
     * Maps a channel number to its position in the channel list, and returns 0 when there is no
     * list.
     */
    protected int getChannelIndex(int channel) {
        if (null == mChannelInfoStates || mChannelInfoStates.size() == 0) {
            return 0;
        }
        for (int i = 0; i < mChannelInfoStates.size(); i++) {
            if (channel == mChannelInfoStates.get(i).getChannel()) {
                return i;
            }
        }
        // An unknown channel falls back to its slot within a page. For example, channel 9 with 4
        // per page gives 1.
        return channel % sMaxChannels;
    }

    protected void resetChannelName(String devName, int channelNo, int position) {
        // Names are pushed only to the grouped pager; the single layout labels its views in
        // getSingleSurfaceView.
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            return;
        }
        if (null == mBaseFragmentViewPager) {
            return;
        }
        mBaseFragmentViewPager.resetChannelName(devName, channelNo, position);
    }

    /**
     * 重置通道名称
     */
    public void resetChannelName() {
        if (null == mChannelInfoStates) {
            return;
        }
        // Only entries on the current page are relabelled, each at its slot on that page. With
        // page 1 and 4 per page, entries 4 to 7 go to slots 0 to 3.
        for (int i = 0; i < mChannelInfoStates.size(); i++) {
            if (mCurrentPosition == i / sMaxChannels) {
                resetChannelName(mDeviceName, mChannelInfoStates.get(i).getChannel(), i % sMaxChannels);
            }
        }
    }

    /**
     * Returns true as soon as any channel is marked open, and false for an empty map.
     */
    protected boolean isHasPlayChannel() {
        boolean isHasPlay = false;
        Iterator iterator = isOpenStreamTag.values().iterator();
        while (iterator.hasNext()) {
            boolean isTag = (boolean) iterator.next();
            if (isTag) {
                isHasPlay = true;
                break;
            }
        }
        return isHasPlay;
    }

    /**
     * Resets the static page size to 4 for all instances and marks channels closed by their
     * channel numbers. It drops the account so initArguments loads again, then publishes the map
     * globally.
     */
    public void recycle() {
        sMaxChannels = 4;
        for (int i = 0; i < isOpenStreamTag.size(); i++) {
            isOpenStreamTag.put(mChannelInfoStates.get(i).getChannel(), false);
        }
        mAccount = null;
        mGlobalDataUtils.setIsOpenStreamTag(isOpenStreamTag);
    }

    public void setGroupListener(OnGroupListener groupListener) {
        this.mGroupListener = groupListener;
    }

    @Override
    public void setOnPlayBackListener(OnPlayBackListener onPlayBackListener) {
        this.onPlayBackListener = onPlayBackListener;
    }

    /**
     * Each mask holds one bit per channel, and channel n plays only when bit n is set in both. For
     * example, masks 0b0101 and 0b0111 allow channels 0 and 2.
     */
    protected boolean isCanPlay(int channel) {
        //判断是否有码流
        return ((mSelectChannel >> channel) & 1) != 0 && ((mVisibleChannel >> channel) & 1) != 0;
    }
}
