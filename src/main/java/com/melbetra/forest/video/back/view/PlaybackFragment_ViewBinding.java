/*
 * Binds PlaybackFragment's views. The constructor looks up each required view in source, assigns
 * it to the fragment's fields, and attaches debounced click listeners that forward to the
 * fragment's handler methods. unbind nulls those fields, detaches the listeners and may be called
 * only once.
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
import com.melbetra.forest.video.base.view.MyGridView;

public class PlaybackFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; a second unbind finds it null and throws.
   */
  private PlaybackFragment target;

  /**
   * Clicked views are kept so unbind can remove their listeners.
   */
  private View viewSource;

  private View viewSource1;

  private View viewSource2;

  private View viewSource3;

  @UiThread
  public PlaybackFragment_ViewBinding(final PlaybackFragment target, View source) {
    this.target = target;

    View view;
    // A required view missing from source makes the lookup throw IllegalStateException naming the
    // field.
    target.mCalendarGridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mCalendarGridView'", MyGridView.class);
    view = Utils.findRequiredView(source, R.id.btn_playback_current_date, "field 'mDateButton' and method 'playBackSelecteDate'");
    target.mDateButton = Utils.castView(view, R.id.btn_playback_current_date, "field 'mDateButton'", Button.class);
    viewSource = view;
    // The debouncing listener drops rapid repeat clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBackSelecteDate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_palyback_video, "field 'mPlayButton' and method 'playBackVideo'");
    target.mPlayButton = Utils.castView(view, R.id.btn_palyback_video, "field 'mPlayButton'", Button.class);
    viewSource1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBackVideo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_palyback_gps, "field 'mGpsPlayButton' and method 'playBckGps'");
    target.mGpsPlayButton = Utils.castView(view, R.id.btn_palyback_gps, "field 'mGpsPlayButton'", Button.class);
    viewSource2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBckGps(p0);
      }
    });
    target.mDeviceNameText = Utils.findRequiredViewAsType(source, R.id.tv_playback_device_name, "field 'mDeviceNameText'", TextView.class);
    // The header icon has no field; only its click is forwarded, to toggleMenu.
    view = Utils.findRequiredView(source, R.id.header_left_iv, "method 'toggleMenu'");
    viewSource3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleMenu(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaybackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind call hits the exception above.
    this.target = null;

    target.mCalendarGridView = null;
    target.mDateButton = null;
    target.mPlayButton = null;
    target.mGpsPlayButton = null;
    target.mDeviceNameText = null;

    // Removing listeners stops the views from holding references to the fragment through them.
    viewSource.setOnClickListener(null);
    viewSource = null;
    viewSource1.setOnClickListener(null);
    viewSource1 = null;
    viewSource2.setOnClickListener(null);
    viewSource2 = null;
    viewSource3.setOnClickListener(null);
    viewSource3 = null;
  }
}
