/*
 * Binds the views of a RealbackTrackFragment's layout into its fields and wires three click
 * handlers, then undoes all of it in unbind. The constructor looks up each view under the given
 * source view and fails if one is absent or of the wrong type. unbind nulls the fields and
 * detaches the listeners, and may run only once per binding.
 */
package com.melbetra.forest.video.back.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.TextureMapView;
import com.melbetra.forest.redforest.R;

public class RealbackTrackFragment_ViewBinding implements Unbinder {
  private RealbackTrackFragment target;

  /**
   * The three clickable views are kept only so that unbind can remove their listeners.
   */
  private View viewHeaderRightIv;
  private View viewIvRealbackPlay;
  private View viewHeaderBack;

  @UiThread
  public RealbackTrackFragment_ViewBinding(final RealbackTrackFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting this description, when the id is not
    // found under source.
    view = Utils.findRequiredView(source, com.test.lakemvspplus.redforest.R.id.header_right_iv, "field 'mRightImageView' and method 'addFragment'");
    target.mRightImageView = Utils.castView(view, com.test.lakemvspplus.redforest.R.id.header_right_iv, "field 'mRightImageView'", ImageView.class);
    viewHeaderRightIv = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending
    // on the main thread, so a fast double tap calls addFragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFragment(p0);
      }
    });
    // findRequiredViewAsType both looks up and casts the view. A view of another class throws
    // IllegalStateException.
    target.mVehileText = Utils.findRequiredViewAsType(source, R.id.tv_realback_vehile, "field 'mVehileText'", TextView.class);
    target.mStartTimeText = Utils.findRequiredViewAsType(source, R.id.realback_start_time, "field 'mStartTimeText'", TextView.class);
    target.mLastTimeText = Utils.findRequiredViewAsType(source, R.id.realback_end_time, "field 'mLastTimeText'", TextView.class);
    target.mTrackLayView = Utils.findRequiredViewAsType(source, R.id.lay_track, "field 'mTrackLayView'", View.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.gps_mapview, "field 'mMapView'", TextureMapView.class);
    target.mSpeedGroup = Utils.findRequiredViewAsType(source, R.id.rg_realback_speed, "field 'mSpeedGroup'", RadioGroup.class);
    target.mSpeedText = Utils.findRequiredViewAsType(source, R.id.tv_realback_speed, "field 'mSpeedText'", TextView.class);
    target.mTimeText = Utils.findRequiredViewAsType(source, R.id.tv_realback_time, "field 'mTimeText'", TextView.class);
    target.mMilesText = Utils.findRequiredViewAsType(source, R.id.tv_realback_miles, "field 'mMilesText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_realback_play, "field 'mPlayImageView' and method 'play'");
    target.mPlayImageView = Utils.castView(view, R.id.iv_realback_play, "field 'mPlayImageView'", ImageView.class);
    viewIvRealbackPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play(p0);
      }
    });
    target.mDriverText = Utils.findRequiredViewAsType(source, R.id.tv_realback_driver, "field 'mDriverText'", TextView.class);
    // header_back has no field; only its click is bound, to back.
    view = Utils.findRequiredView(source, R.id.header_back, "method 'back'");
    viewHeaderBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RealbackTrackFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRightImageView = null;
    target.mVehileText = null;
    target.mStartTimeText = null;
    target.mLastTimeText = null;
    target.mTrackLayView = null;
    target.mMapView = null;
    target.mSpeedGroup = null;
    target.mSpeedText = null;
    target.mTimeText = null;
    target.mMilesText = null;
    target.mPlayImageView = null;
    target.mDriverText = null;

    // The anonymous listeners hold target. Removing them stops the views from keeping the fragment
    // reachable.
    viewHeaderRightIv.setOnClickListener(null);
    viewHeaderRightIv = null;
    viewIvRealbackPlay.setOnClickListener(null);
    viewIvRealbackPlay = null;
    viewHeaderBack.setOnClickListener(null);
    viewHeaderBack = null;
  }
}
