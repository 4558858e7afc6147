/*
 * Binds progress_view into RealPlaybackActivity.mProgressView; the one-argument constructor uses
 * the window's decor view as the search root. unbind clears the field and throws if called a
 * second time.
 */
package com.melbetra.forest.video.back.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.test.lakemvspplus.redforest.R;

public class RealPlaybackActivity_ViewBinding implements Unbinder {
    private RealPlaybackActivity target;

    @UiThread
    public RealPlaybackActivity_ViewBinding(RealPlaybackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RealPlaybackActivity_ViewBinding(RealPlaybackActivity target, View source) {
        this.target = target;

        // Throws when the layout lacks progress_view.
        target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        RealPlaybackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressView = null;
    }
}
