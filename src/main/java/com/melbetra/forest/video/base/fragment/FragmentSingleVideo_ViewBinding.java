/*
 * Links FragmentSingleVideo's four public view fields to the views with matching ids in an
 * inflated layout, and sets them back to null on unbind.
 */
package com.melbetra.forest.video.base.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

@SuppressWarnings("ALL")
public class FragmentSingleVideo_ViewBinding implements Unbinder {
    private FragmentSingleVideo target;

    @UiThread
    public FragmentSingleVideo_ViewBinding(FragmentSingleVideo target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has a different type, so the layout
        // must contain all four views.
        target.videoSurfaceView = Utils.findRequiredViewAsType(source, R.id.video_img_ch, "field 'videoSurfaceView'", VideoSurfaceView.class);
        target.mChannelText = Utils.findRequiredViewAsType(source, R.id.tv_single_channel, "field 'mChannelText'", TextView.class);
        target.mChannelLay = Utils.findRequiredViewAsType(source, R.id.lay_channle, "field 'mChannelLay'", LinearLayout.class);
        target.mChannelNameText = Utils.findRequiredViewAsType(source, R.id.tv_single_channelname, "field 'mChannelNameText'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FragmentSingleVideo target = this.target;
        // The target reference is cleared before the fields, so a second unbind on the same
        // binding fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, fragment code that runs later sees null views.
        target.videoSurfaceView = null;
        target.mChannelText = null;
        target.mChannelLay = null;
        target.mChannelNameText = null;
    }
}
