/*
 * Hooks the register button and the bottom cancel text of the given view tree to
 * settingParaRegister and backPre on the target fragment. Both views are kept so unbind can strip
 * their listeners. The target reference records whether that has already happened.
 */
package com.melbetra.forest.register.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class SettingParaFragment_ViewBinding implements Unbinder {
  private SettingParaFragment target;

  private View viewBtnSettingParaRegister;
  private View viewTvSettingBottomCancel;

  @UiThread
  public SettingParaFragment_ViewBinding(final SettingParaFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_setting_para_register, "method 'settingParaRegister'");
    viewBtnSettingParaRegister = view;
    // The listener is debounced: a click that lands before the main thread has moved past the
    // previous one is dropped, so one tap cannot fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingParaRegister(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting_bottom_cancel, "method 'backPre'");
    viewTvSettingBottomCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPre(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingParaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener drops the inner class that holds the fragment, so the view no longer
    // keeps the fragment reachable.
    viewBtnSettingParaRegister.setOnClickListener(null);
    viewBtnSettingParaRegister = null;
    viewTvSettingBottomCancel.setOnClickListener(null);
    viewTvSettingBottomCancel = null;
  }
}
