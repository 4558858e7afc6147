/*
 * Shows one video channel on a pager page. It reads the channel number and its list position from
 * its arguments, binds a VideoSurfaceView to that channel and labels it with the one-based
 * position. doBusiness sizes the surface once from the stored scale preference, and later
 * onChangeVideoSize calls resize it through a handler. The fragment registers on the event bus in
 * onCreate and unregisters in onDestroy. While registered, sticky SurfaceStatus events switch
 * double-tap handling on or off, and a double tap posts a request to switch to the four-frame
 * layout.
 */
package com.melbetra.forest.video.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"unused", "SpellCheckingInspection", "deprecation"})
public class FragmentSingleVideo extends BasePageFragment implements OnScaleListener {
    private static final String TAG = "FragmentSingleVideo";
    // Bundle keys shared by newInstance and initArguments; both must use the same key for each
    // value to round-trip.
    private static String CHANNEL = "channel";
    private static String CHANNEL_INDEX = "channelIndex";
    @BindView(R.id.video_img_ch)
    public VideoSurfaceView videoSurfaceView;
    @BindView(R.id.tv_single_channel)
    public TextView mChannelText;
    @BindView(R.id.lay_channle)
    public LinearLayout mChannelLay;
    @BindView(R.id.tv_single_channelname)
    public TextView mChannelNameText;

    // Defaults to SCALE_SOURCE but is replaced in onCreate by the stored preference before any view
    // sizing uses it.
    private int mVideoScale = VideoUtils.SCALE_SOURCE;
    // Built with the no-argument constructor, so it posts to the looper of the thread that
    // constructs the fragment.
    private final Handler mVideoSizeHandler = new Handler();

    private int mChannel;
    private int mChannelIndex;

    // True until a SurfaceStatus event says otherwise; initViews and setSurfaceStatus read it to
    // decide whether this fragment receives double taps.
    private boolean isUseDouble = true;

    // The channel number and zero-based list position stored here are read back in onCreate
    // through initArguments.
    public static FragmentSingleVideo newInstance(int channel, int channelIndex) {
        FragmentSingleVideo fragment = new FragmentSingleVideo();
        Bundle bundle = new Bundle();
        bundle.putInt(CHANNEL, channel);
        bundle.putInt(CHANNEL_INDEX, channelIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
        initArguments();
        // Because setSurfaceStatus is sticky, the last posted SurfaceStatus can be delivered as
        // soon as this registers, before initViews has run.
        registerEventBus();
    }

    private void initArguments() {
        // Without arguments, mChannel and mChannelIndex keep their default of 0.
        if (getArguments() == null) {
            return;
        }
        mChannel = getArguments().getInt(CHANNEL);
        mChannelIndex = getArguments().getInt(CHANNEL_INDEX);
    }

    @Override
    public void setCheckedChannelFrameColor(int currentIndex) {
    }

    @Override
    public void resetChannelName(String channelName, int channel, int surfaceIndex) {
    }

    @Override
    public void restoreCheckedChannelFrameColor(int channel) {
    }

    @Override
    public void onChangeVideoSize(int channel, int scale, float imgratio) {
        // These checks run only at call time; the posted sizing runs later and calls getActivity()
        // again at that point.
        if (videoSurfaceView == null || getActivity() == null || getActivity().getWindowManager() == null) {
            return;
        }
        mVideoSizeHandler.post(() -> VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.SINGLE, scale, imgratio, videoSurfaceView));
    }

    @Override
    public Object getVideoSurfaceViews() {
        return videoSurfaceView;
    }

    @Override
    public Object getChannelNameTextViews() {
        return mChannelNameText;
    }

    @Override
    public void onVideoFrameDoubleTapListener(int videoFrameChannel) {
        super.onVideoFrameDoubleTapListener(videoFrameChannel);
        // The tap is dropped only when the layout is not single-frame and exactly one channel is
        // allowed. Otherwise, for example in single-frame layout, a DoubleTapEvent for the tapped
        // channel is posted with GROUP_FOUR.
        if (mGlobalDataUtils.getVideoFrameType() != VideoFrameType.SINGLE && GlobalDataUtils.sCurrMaxChannels == 1) {
            return;
        }
        eventPostMsg(new MessageEvent.DoubleTapEvent(videoFrameChannel, VideoFrameType.GROUP_FOUR));
    }

    @Override
    public int bindLayout() {
        return R.layout.video_view;
    }

    @Override
    public void initViews(View view) {
        // 双击监听仅在允许双击切换时设置
        videoSurfaceView.setVideoFrameDoubleTapListener(isUseDouble ? this : null);
        videoSurfaceView.setVideoFrameFocusListener(this);
        // The label is one-based: list position 0 shows "1".
        mChannelText.setText(String.valueOf(mChannelIndex + 1));
        videoSurfaceView.setChannel(mChannel);
        videoSurfaceView.setOnSurfaceViewListener(this);
    }

    // 设置是否能双击切换到四分屏或者其他单屏
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void setSurfaceStatus(MessageEvent.SurfaceStatus event) {
        isUseDouble = event.isUseDouble();
        // The event can arrive before the views are bound or after they are cleared, so only an
        // existing surface is updated here; initViews applies the saved flag otherwise.
        if (videoSurfaceView != null) {
            videoSurfaceView.setVideoFrameDoubleTapListener(isUseDouble ? this : null);
        }
    }

    @Override
    public void doBusiness(Context context) {
        if (getActivity() != null) {
            // First sizing uses the stored scale and an image ratio of 0, while onChangeVideoSize
            // passes the caller's ratio.
            VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.SINGLE, mVideoScale, 0, videoSurfaceView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }
}
