/*
 * Shows one page of live-video slots, four or nine per page, and registers this fragment as each
 * bound surface view's surface, double-tap and focus listener. The factory packs a channel-to-slot
 * map, the page number and the slot count into arguments, and onCreate unpacks them and reads the
 * saved video scale. bindLayout picks the layout and the slot id arrays from the slot count, and
 * initViews then binds the views of each mapped slot. Highlight and resize calls find a slot as
 * channel modulo the slot count, and all view changes after setup are posted through one shared
 * handler.
 */
package com.melbetra.forest.video.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.symetia.rmmapdemo.utils.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentGroupVideo extends BasePageFragment implements OnScaleListener {

    private static final String TAG = "FragmentGroupVideo";

    /**
     * Bound to the looper of the thread that constructs the fragment; every deferred view change
     * below runs through it.
     */
    private final Handler mGroupVideoHandler = new Handler();

    private static final String PARAM_CHANNEL_LIST  = "channelList";
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_MAX_CHANNEL ="maxChannelByPage";

    /**
     * Keys are channel numbers; values are the 0-based slot on this page whose views show that
     * channel.
     */
    private Map<Integer, Integer> mChannelsMap;
    private TextView[] mChannelNameTextViews;
    private VideoSurfaceView[] mVideoSurfaceViews;
    private LinearLayout[] mFrameLayouts;
    /**
     * Channel keys copied in mChannelsMap's key-set iteration order; a key's position here decides
     * its channel-number label.
     */
    private List<Integer> mChannelsIndexList;
    /**
     * These id arrays are indexed by slot; bindLayout swaps all four for nine-entry arrays when a
     * page holds any count other than four.
     */
    private int[] mVideoViewIds = new int[]{R.id.video_img_ch1, R.id.video_img_ch2, R.id.video_img_ch3, R.id.video_img_ch4};
    private int[] mVideoLayIds = new int[]{R.id.lay_channle1, R.id.lay_channle2, R.id.lay_channle3, R.id.lay_channle4};
    private int[] mChannelTextIds = new int[] {R.id.tv_group_channel1, R.id.tv_group_channel2, R.id.tv_group_channel3, R.id.tv_group_channel4};
    private int[] mChannelNameTextIds = new int[] {R.id.tv_group_devicename1, R.id.tv_group_devicename2, R.id.tv_group_devicename3, R.id.tv_group_devicename4};
    /**
     * Replaced in onCreate by the stored scale, and again by every onChangeVideoSize call.
     */
    private int mVideoScale = VideoUtils.SCALE_SOURCE;
    private int mCurrentPage = 0;

    /**
     * Surface views keyed by channel modulo the page size, in the order initViews adds them.
     */
    private Map<Integer, VideoSurfaceView> mVideoViewMap = new LinkedHashMap<>();

    //每一页最大视频个数
    private int mMaxChannelsBypage =4;


    /**
     * The map is stored as Serializable, so the caller must pass a serializable Map implementation
     * or the cast throws ClassCastException.
     */
    public static FragmentGroupVideo newInstance(int page, Map<Integer, Integer> channelsMap,int maxChannelByPage ) {
        final FragmentGroupVideo fragment = new FragmentGroupVideo();
        final Bundle args = new Bundle();
        args.putInt(PARAM_PAGE, page);
        args.putSerializable(PARAM_CHANNEL_LIST, (Serializable) channelsMap);
        args.putInt(PARAM_MAX_CHANNEL, maxChannelByPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        mVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
    }

    /**
     * 初始话参数
     */
    private void initArguments() {

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        mChannelsMap = (Map<Integer, Integer>) args.getSerializable(PARAM_CHANNEL_LIST);

        mCurrentPage = args.getInt(PARAM_PAGE);

        // A missing entry reads as 0, and bindLayout treats any value but 4 as the nine-slot
        // layout.
        mMaxChannelsBypage=args.getInt(PARAM_MAX_CHANNEL);

    }



    @Override
    public void doBusiness(Context mContext) {

    }


    /**
     * Arrays are sized to the slot count, but only slots named in the channel map are filled and
     * made visible; the rest stay null, which the later null checks depend on.
     */
    @Override
    public void initViews(View rootView) {


        Set<Integer> mChannelsSet = mChannelsMap.keySet();
        mVideoSurfaceViews = new VideoSurfaceView[mMaxChannelsBypage];
        mChannelNameTextViews = new TextView[mMaxChannelsBypage];
        TextView[] mChannelTextViews = new TextView[mMaxChannelsBypage];
        mFrameLayouts = new LinearLayout[mMaxChannelsBypage];
        mChannelsIndexList = new ArrayList<>();
        mChannelsIndexList.addAll(mChannelsSet);

        // Each pass binds one channel: its slot comes from the map, and that slot's surface is
        // told its channel number.
        for (int i = 0; i < mChannelsIndexList.size(); i++) {
            int index = mChannelsMap.get(mChannelsIndexList.get(i));
            mFrameLayouts[index] = rootView.findViewById(mVideoLayIds[index]);
            mVideoSurfaceViews[index] = rootView.findViewById(mVideoViewIds[index]);
            mVideoSurfaceViews[index].setChannel(mChannelsIndexList.get(i));
            mVideoSurfaceViews[index].setOnSurfaceViewListener(this);
            mVideoSurfaceViews[index].setVideoFrameDoubleTapListener(this);
            mVideoSurfaceViews[index].setVideoFrameFocusListener(this);
            // The number label uses the loop position i, not the slot index, so labels follow key
            // order. Example: page 1, four slots, third key (i = 2) gives 1 * 4 + 2 + 1 = 7.
            mChannelTextViews[i] = rootView.findViewById(mChannelTextIds[i]);
            mChannelTextViews[i].setText(String.valueOf(mCurrentPage * mMaxChannelsBypage + i + 1));
            mChannelNameTextViews[index] = rootView.findViewById(mChannelNameTextIds[index]);
            if (getActivity() != null)
                VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.GROUP_FOUR, mVideoScale, 0, mVideoSurfaceViews[index]);

            // Example: channel 6 on a four-slot page is stored under key 2.
            mVideoViewMap.put(mChannelsIndexList.get(i) % mMaxChannelsBypage, mVideoSurfaceViews[index]);

            mFrameLayouts[index].setVisibility(View.VISIBLE);
            mVideoSurfaceViews[index].setVisibility(View.VISIBLE);
        }

    }

    /**
     * index is a slot index, not a channel; the posted update shows "name - channel+1", so "Cam"
     * with channel 0 gives "Cam - 1", and an empty name clears the label.
     */
    @Override
    public void resetChannelName(final String devName, final int channel, final int index) {
        if (mChannelNameTextViews == null || mChannelNameTextViews[index] == null) {
            return;
        }
        mGroupVideoHandler.post(() -> {
            if (StringUtil.isEmpty(devName)) {
                mChannelNameTextViews[index].setText("");
                return;
            }
            mChannelNameTextViews[index].setText(String.format("%s - %s", devName, channel + 1));
        });
    }

    @Override
    public VideoSurfaceView[] getVideoSurfaceViews() {
        return mVideoSurfaceViews;
    }

    @Override
    public TextView[] getChannelNameTextViews() {
        return mChannelNameTextViews;
    }

    /**
     * The slot is channel modulo the slot count, not the value in mChannelsMap; the highlight is
     * posted only when that slot's surface was bound in initViews.
     */
    @Override
    public void setCheckedChannelFrameColor(final int channel) {
        if (mChannelsMap == null || mChannelsMap.size() == 0) {
            return;
        }
        LogManager.d(TAG, mChannelsMap.toString());
        // Example: channel 5 with four slots highlights slot 1.
        final int index = channel%mMaxChannelsBypage;
        if (mVideoSurfaceViews == null || mVideoSurfaceViews[index] == null) {
            return;
        }
        mGroupVideoHandler.post(() -> mFrameLayouts[index].setBackgroundResource(R.drawable.shape_channel_bg));
    }

    @Override
    public void restoreCheckedChannelFrameColor(final int channel) {
        final int index = channel%mMaxChannelsBypage;
        if (mVideoSurfaceViews == null || mVideoSurfaceViews[index] == null) {
            return;
        }
        mGroupVideoHandler.post(() -> mFrameLayouts[index].setBackgroundResource(R.color.channel_bg_color));
    }

    /**
     * After the base handling, posts a double-tap event carrying the channel and the single-frame
     * type for subscribers.
     */
    @Override
    public void onVideoFrameDoubleTapListener(final int channel) {
        super.onVideoFrameDoubleTapListener(channel);
        eventPostMsg(new MessageEvent.DoubleTapEvent(channel, VideoFrameType.SINGLE));
    }

    /**
     * A _channel of -1 resizes every bound slot with the new scale and ratio; any other value
     * resizes one slot. The new scale is kept even when the single-slot branch returns early.
     */
    @Override
    public void onChangeVideoSize(final int _channel, final int videoScale, final float mRatio) {
        if (mChannelsMap == null || mChannelsMap.size() == 0 || mChannelsIndexList == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        WindowManager mWindowManager = getActivity().getWindowManager();
        if (mWindowManager == null) {
            return;
        }
        LogManager.d("mChannelsMap ", "isNull is " + (mWindowManager == null));
        mVideoScale = videoScale;
        if (-1 == _channel) {
            for (int i = 0; i < mChannelsIndexList.size(); i++) {
                final int index = mChannelsIndexList.get(i)%mMaxChannelsBypage;
                if (mVideoSurfaceViews[index] == null)
                    continue;
                mGroupVideoHandler.post(() -> VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.GROUP_FOUR, videoScale, mRatio, mVideoSurfaceViews[index]));
            }
        } else {
            // _channel is first checked as a position in mChannelsIndexList, then reduced modulo
            // the slot count to pick the slot.
            if (mChannelsIndexList.size() <= _channel || mChannelsIndexList.get(_channel) == null) {
                return;
            }
            final int index = _channel%mMaxChannelsBypage;
            if (mVideoSurfaceViews.length <= index || mVideoSurfaceViews[index] == null)
                return;
            mGroupVideoHandler.post(() -> VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.GROUP_FOUR, videoScale, mRatio, mVideoSurfaceViews[index]));
        }
    }

    /**
     * A slot count of 4 keeps the four-entry id arrays; any other count swaps in the nine-slot
     * layout and nine-entry arrays, which initViews indexes by slot, so this must run before
     * initViews.
     */
    @Override
    public int bindLayout() {

        if(4==mMaxChannelsBypage){
            return R.layout.video_group;
        }else{
            mVideoViewIds = new int[]{R.id.video_img_ch1, R.id.video_img_ch2, R.id.video_img_ch3,  R.id.video_img_ch4, R.id.video_img_ch5, R.id.video_img_ch6, R.id.video_img_ch7, R.id.video_img_ch8
                    , R.id.video_img_ch9};
            mVideoLayIds = new int[]{R.id.lay_channle1, R.id.lay_channle2, R.id.lay_channle3,  R.id.lay_channle4, R.id.lay_channle5, R.id.lay_channle6, R.id.lay_channle7, R.id.lay_channle8
                    , R.id.lay_channle9};
            mChannelTextIds = new int[] {R.id.tv_group_channel1, R.id.tv_group_channel2, R.id.tv_group_channel3, R.id.tv_group_channel4, R.id.tv_group_channel5, R.id.tv_group_channel6, R.id.tv_group_channel7, R.id.tv_group_channel8
                    , R.id.tv_group_channel9};
            mChannelNameTextIds = new int[] {R.id.tv_group_devicename1, R.id.tv_group_devicename2, R.id.tv_group_devicename3, R.id.tv_group_devicename4, R.id.tv_group_devicename5, R.id.tv_group_devicename6, R.id.tv_group_devicename7, R.id.tv_group_devicename8
                    , R.id.tv_group_devicename9};

            return R.layout.video_group_bynine;
        }

    }
}
