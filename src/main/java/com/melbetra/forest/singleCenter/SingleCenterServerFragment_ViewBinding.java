/*
 * Wires six views of the server screen's layout to handler methods on the target fragment, and
 * also stores the left header icon in mBackImageView. Each view is kept in a field of its own so
 * unbind can detach its listener. target is nulled first, so a repeated unbind throws.
 */
package com.melbetra.forest.singleCenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class SingleCenterServerFragment_ViewBinding implements Unbinder {
  private SingleCenterServerFragment target;

  private View viewHeaderLeftIv;
  private View viewBtnOpenAll;
  private View viewHeaderRightIv;
  private View viewBtnOpenVoice;
  private View viewVideoLeft;
  private View viewVideoRight;

  @UiThread
  public SingleCenterServerFragment_ViewBinding(final SingleCenterServerFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the mBackImageView field and the toggleMenu handler.
    view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mBackImageView' and method 'toggleMenu'");
    // castView throws if the view is not an ImageView, naming mBackImageView in the message.
    target.mBackImageView = Utils.castView(view, R.id.header_left_iv, "field 'mBackImageView'", ImageView.class);
    viewHeaderLeftIv = view;
    // Each handler runs through a debouncing listener, so a quick double tap reaches the fragment
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open_all, "method 'openAllChannel'");
    viewBtnOpenAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAllChannel(p0);
      }
    });
    // The right header icon is bound for its click only, and no field of the fragment receives it.
    view = Utils.findRequiredView(source, R.id.header_right_iv, "method 'videoScale'");
    viewHeaderRightIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoScale(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open_voice, "method 'openVoice'");
    viewBtnOpenVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVoice(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_left, "method 'videoLeft'");
    viewVideoLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoLeft(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_right, "method 'videoRight'");
    viewVideoRight = view;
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
    // target is read into a local before it is cleared, so the fragment's field can still be reset
    // below.
    SingleCenterServerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field stops the fragment from holding the header view after its views are gone.
    target.mBackImageView = null;

    // Every listener is set to null, which releases the inner class that refers to the fragment.
    viewHeaderLeftIv.setOnClickListener(null);
    viewHeaderLeftIv = null;
    viewBtnOpenAll.setOnClickListener(null);
    viewBtnOpenAll = null;
    viewHeaderRightIv.setOnClickListener(null);
    viewHeaderRightIv = null;
    viewBtnOpenVoice.setOnClickListener(null);
    viewBtnOpenVoice = null;
    viewVideoLeft.setOnClickListener(null);
    viewVideoLeft = null;
    viewVideoRight.setOnClickListener(null);
    viewVideoRight = null;
  }
}
