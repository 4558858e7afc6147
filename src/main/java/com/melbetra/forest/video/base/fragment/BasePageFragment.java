/*
 * Abstract page fragment that holds channel video surfaces and turns surface and tap callbacks
 * into EventBus events. A created surface posts a PlayChannelEvent for its channel, and a focused
 * frame posts a FocusEvent with what 0. Subscribers such as the parent video fragment react to
 * these events without holding a reference to the page.
 */
package com.melbetra.forest.video.base.fragment;

import android.view.SurfaceHolder;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnSurfaceViewListener;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePageFragment extends BaseFragment implements OnSurfaceViewListener, VideoSurfaceView.OnVideoFrameDoubleTapListener, VideoSurfaceView.OnVideoFrameFocusListener {

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {

    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        EventBus.getDefault().post(new MessageEvent.FocusEvent(0, channel));
    }

    /**
     * The return type is Object so subclasses can return either one view or an array. Callers cast
     * the result to VideoSurfaceView or VideoSurfaceView[] to match the frame layout.
     */
    public abstract Object getVideoSurfaceViews();
    public abstract Object getChannelNameTextViews();
    public abstract void onChangeVideoSize(int channel, int videoSize, float percent);
    public abstract void setCheckedChannelFrameColor(int channel);
    public abstract void restoreCheckedChannelFrameColor(int channel);
    public abstract void resetChannelName(String devName, int channel, int position);

    @Override
    public void surfaceCreated(int channel, SurfaceHolder holder) {
        MessageEvent.PlayChannelEvent playChannelEvent = new MessageEvent.PlayChannelEvent(channel);
        EventBus.getDefault().post(playChannelEvent);
    }
}
