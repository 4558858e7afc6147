/*
 * Connects SettingsFragment's annotated fields and click methods to views in its inflated layout,
 * and later disconnects them. The constructor looks up each required view by id, casts it to the
 * declared type and stores it in the fragment's field. The logout button and the agreement text
 * also get click listeners that forward to logout and userAgreement. Those two views are kept in
 * fields so unbind can remove their listeners. unbind works once; a second call throws.
 */
package com.melbetra.forest.setting.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Logout button, held so unbind can clear its click listener.
   */
  private View view2131230786;

  /**
   * Agreement text view, held for the same reason.
   */
  private View view2131231307;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_setting_logout, "field 'mLogoutButton' and method 'logout'");
    target.mLogoutButton = Utils.castView(view, R.id.btn_setting_logout, "field 'mLogoutButton'", Button.class);
    view2131230786 = view;
    // The debouncing listener filters rapid repeat taps so logout is not triggered twice in one
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout(p0);
      }
    });
    target.mUserNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_setting_user, "field 'mUserNameTextView'", TextView.class);
    target.mServerAddressTextView = Utils.findRequiredViewAsType(source, R.id.tv_setting_server, "field 'mServerAddressTextView'", TextView.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.tv_setting_version, "field 'mVersionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_setting_user_agreement, "field 'mUserAgreementText' and method 'userAgreement'");
    target.mUserAgreementText = Utils.castView(view, R.id.tv_setting_user_agreement, "field 'mUserAgreementText'", TextView.class);
    view2131231307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreement(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Nulling target below marks the binding released, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogoutButton = null;
    target.mUserNameTextView = null;
    target.mServerAddressTextView = null;
    target.mVersionTextView = null;
    target.mUserAgreementText = null;

    // Clearing listeners stops the views from keeping the fragment reachable through the anonymous
    // listeners.
    view2131230786.setOnClickListener(null);
    view2131230786 = null;
    view2131231307.setOnClickListener(null);
    view2131231307 = null;
  }
}
