/*
 * Connects the back button of the user agreement detail screen to closeUserAgreement, keeping the
 * button so unbind can detach its listener. The one-argument constructor binds against the
 * activity's whole window.
 */
package com.melbetra.forest.user_argreement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class UserAgreementDetail_ViewBinding implements Unbinder {
  private UserAgreementDetail target;

  private View viewBtUserAgreementDetailBack;

  @UiThread
  public UserAgreementDetail_ViewBinding(UserAgreementDetail target) {
    // The decor view holds the layout only after the content view is set, so this call must come
    // after that.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserAgreementDetail_ViewBinding(final UserAgreementDetail target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_user_agreement_detail_back, "method 'closeUserAgreement'");
    viewBtUserAgreementDetailBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeUserAgreement(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreementDetail target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBtUserAgreementDetailBack.setOnClickListener(null);
    viewBtUserAgreementDetailBack = null;
  }
}
