/*
 * Connects the retake and confirm buttons in a fragment's layout to its reTakePic and takePicOk
 * methods. Each button is kept so unbind can remove its listener and drop the reference. unbind
 * may run only once, because target doubles as the marker that bindings are already cleared.
 */
package com.melbetra.forest.register.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class DriverTakeFragment_ViewBinding implements Unbinder {
  private DriverTakeFragment target;

  private View viewBtnTakepicRetake;
  private View viewBtnTakepicOk;

  @UiThread
  public DriverTakeFragment_ViewBinding(final DriverTakeFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source, and the quoted text names what the lookup was for in
    // that error.
    view = Utils.findRequiredView(source, R.id.btn_takepic_retake, "method 'reTakePic'");
    viewBtnTakepicRetake = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reTakePic(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_takepic_ok, "method 'takePicOk'");
    viewBtnTakepicOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicOk(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverTakeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any second unbind throws at the check above.
    this.target = null;

    viewBtnTakepicRetake.setOnClickListener(null);
    viewBtnTakepicRetake = null;
    viewBtnTakepicOk.setOnClickListener(null);
    viewBtnTakepicOk = null;
  }
}
