/*
 * Connects the playback fragment's layout to PlaybackFragment_back: the constructor looks up each
 * required view by id, stores typed views in the fragment's fields, and attaches click listeners
 * that forward to the fragment's handler methods. unbind undoes all of this, so it must follow the
 * constructor, and a second call throws. Both run on the UI thread.
 */
package com.melbetra.forest.video.back.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;
import com.symetia.calendar.view.CalendarView;

//PlaybackFragment
public class PlaybackFragment_back_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is how a repeated unbind is detected.
     */
    private PlaybackFragment_back target;

    /**
     * These views are kept only so unbind can later detach their listeners.
     */
    private View mDateButtonView;
    private View mPlayButtonView;
    private View mGpsPlayButtonView;
    private View mHeaderLeftView;

    @UiThread
    public PlaybackFragment_back_ViewBinding(final PlaybackFragment_back target, View source) {
        this.target = target;

        target.mCalendarGridView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarGridView'", CalendarView.class);
        View view;
        // The description string names the field and method in the exception thrown when this id
        // is missing from source.
        view = Utils.findRequiredView(source, R.id.btn_playback_current_date, "field 'mDateButton' and method 'playBackSelecteDate'");
        target.mDateButton = Utils.castView(view, R.id.btn_playback_current_date, "field 'mDateButton'", Button.class);
        mDateButtonView = view;
        // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not
        // run playBackSelecteDate twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBackSelecteDate(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_palyback_video, "field 'mPlayButton' and method 'playBackVideo'");
        target.mPlayButton = Utils.castView(view, R.id.btn_palyback_video, "field 'mPlayButton'", Button.class);
        mPlayButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBackVideo(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_palyback_gps, "field 'mGpsPlayButton' and method 'playBckGps'");
        target.mGpsPlayButton = Utils.castView(view, R.id.btn_palyback_gps, "field 'mGpsPlayButton'", Button.class);
        mGpsPlayButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBckGps(p0);
            }
        });
        target.mDeviceNameText = Utils.findRequiredViewAsType(source, R.id.tv_playback_device_name, "field 'mDeviceNameText'", TextView.class);
        // The header icon has no field on the fragment; only its toggleMenu listener is bound, so
        // unbind just clears that listener.
        view = Utils.findRequiredView(source, R.id.header_left_iv, "method 'toggleMenu'");
        mHeaderLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleMenu(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The field is copied to a local and nulled before the views are cleared, so a second call
        // fails at the guard below.
        PlaybackFragment_back target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCalendarGridView = null;
        target.mDateButton = null;
        target.mPlayButton = null;
        target.mGpsPlayButton = null;
        target.mDeviceNameText = null;

        // The anonymous listeners capture the fragment, so removing them stops these views from
        // keeping it reachable after unbind.
        mDateButtonView.setOnClickListener(null);
        mDateButtonView = null;
        mPlayButtonView.setOnClickListener(null);
        mPlayButtonView = null;
        mGpsPlayButtonView.setOnClickListener(null);
        mGpsPlayButtonView = null;
        mHeaderLeftView.setOnClickListener(null);
        mHeaderLeftView = null;
    }
}
