package com.melbetra.forest.singleCenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

/**
 * Binds the single-centre video screen's header, channel and voice controls to their handlers.
 */
public class SingleCenterServerFragment_ViewBinding implements Unbinder {
    private SingleCenterServerFragment target;

    private View btnOpenAllView;
    private View headerRightIvView;
    private View headerLeftIvView;
    private View btnOpenVoiceView;
    private View videoLeftView;
    private View videoRightView;

    @UiThread
    public SingleCenterServerFragment_ViewBinding(final SingleCenterServerFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mBackImageView' and method 'toggleMenu'");
        target.mBackImageView = Utils.castView(view, R.id.header_left_iv, "field 'mBackImageView'", ImageView.class);
        headerLeftIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_open_all, "method 'openAllChannel'");
        btnOpenAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openAllChannel(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.header_right_iv, "method 'videoScale'");
        headerRightIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.videoScale(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_open_voice, "method 'openVoice'");
        btnOpenVoiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openVoice(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.video_left, "method 'videoLeft'");
        videoLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.videoLeft(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.video_right, "method 'videoRight'");
        videoRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.videoRight(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SingleCenterServerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackImageView = null;

        btnOpenAllView.setOnClickListener(null);
        btnOpenAllView = null;
        headerRightIvView.setOnClickListener(null);
        headerRightIvView = null;
        headerLeftIvView.setOnClickListener(null);
        headerLeftIvView = null;
        btnOpenVoiceView.setOnClickListener(null);
        btnOpenVoiceView = null;
        videoLeftView.setOnClickListener(null);
        videoLeftView = null;
        videoRightView.setOnClickListener(null);
        videoRightView = null;
    }
}
