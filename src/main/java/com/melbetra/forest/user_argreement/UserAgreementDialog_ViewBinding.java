/*
 * Routes the dialog's agree and disagree buttons to agreedAgreement and disagreedUsedAgreement,
 * each behind a debouncing listener. Both buttons are kept so unbind can later detach them.
 */
package com.melbetra.forest.user_argreement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class UserAgreementDialog_ViewBinding implements Unbinder {
  private UserAgreementDialog target;

  private View viewBtAgree;
  private View viewBtDisagreed;

  @UiThread
  public UserAgreementDialog_ViewBinding(final UserAgreementDialog target, View source) {
    this.target = target;

    View view;
    // Throws if bt_agree is not in source, so the layout must contain both buttons.
    view = Utils.findRequiredView(source, R.id.bt_agree, "method 'agreedAgreement'");
    viewBtAgree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreedAgreement(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_disagreed, "method 'disagreedUsedAgreement'");
    viewBtDisagreed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disagreedUsedAgreement(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreementDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target doubles as the bound flag: null means unbind already ran, and calling it again
    // throws.
    this.target = null;

    // Detaching the listeners frees the inner classes that reference the dialog.
    viewBtAgree.setOnClickListener(null);
    viewBtAgree = null;
    viewBtDisagreed.setOnClickListener(null);
    viewBtDisagreed = null;
  }
}
