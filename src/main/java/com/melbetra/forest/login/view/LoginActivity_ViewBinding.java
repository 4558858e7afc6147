/*
 * Wires LoginActivity's views for ButterKnife. Each required view is looked up under the root,
 * cast and stored in the activity's field. Clickable views get a DebouncingOnClickListener that
 * forwards to a handler on the activity, and those views are also kept in this object's fields so
 * unbind can detach their listeners. unbind nulls every bound field on the activity, then clears
 * the six listeners, and may be called only once.
 */
package com.melbetra.forest.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Each of these fields holds a view that got a click listener, so unbind can remove the listener
   * later.
   */
  private View view2131230982;

  private View view2131230985;

  private View view2131230980;

  private View view2131230987;

  private View view2131230984;

  private View view2131230978;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing under source, and castView then throws if the
    // view is not of the requested type.
    view = Utils.findRequiredView(source, R.id.login_server_indicator, "field 'mServerIndicator' and method 'loginServerIndicatorClick'");
    target.mServerIndicator = Utils.castView(view, R.id.login_server_indicator, "field 'mServerIndicator'", CheckBox.class);
    view2131230982 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one has been
    // processed, so quick double taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginServerIndicatorClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_pwd_indicator, "field 'mPwdIndicator' and method 'loginPwdIndicatorClick'");
    target.mPwdIndicator = Utils.castView(view, R.id.login_pwd_indicator, "field 'mPwdIndicator'", CheckBox.class);
    view2131230980 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginPwdIndicatorClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_user_indicator, "field 'mUserIndicator' and method 'loginUserIndicatorClick'");
    target.mUserIndicator = Utils.castView(view, R.id.login_user_indicator, "field 'mUserIndicator'", CheckBox.class);
    view2131230985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginUserIndicatorClick(clicked);
      }
    });
    // The server address box is an EditText that also reacts to clicks through loginServerAddress.
    view = Utils.findRequiredView(source, R.id.login_serveraddress, "field 'mServerAddressEdit' and method 'loginServerAddress'");
    target.mServerAddressEdit = Utils.castView(view, R.id.login_serveraddress, "field 'mServerAddressEdit'", EditText.class);
    view2131230984 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginServerAddress(clicked);
      }
    });
    // Kept as a plain View, with no cast and no listener.
    target.mServerLay = Utils.findRequiredView(source, R.id.relativelayout_serveraddress, "field 'mServerLay'");
    // The user name box forwards to loginServerAddress too, the same handler as the server address
    // box, so that method receives either view as its clicked argument.
    view = Utils.findRequiredView(source, R.id.login_username, "field 'mUserNameEdit' and method 'loginServerAddress'");
    target.mUserNameEdit = Utils.castView(view, R.id.login_username, "field 'mUserNameEdit'", EditText.class);
    view2131230987 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginServerAddress(clicked);
      }
    });
    // Views without handlers are bound by type only and are not kept in this object, so unbind
    // only has to null their fields on the activity.
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.login_userpassword, "field 'mPasswordEdit'", EditText.class);
    target.mServerRecordListView = Utils.findRequiredViewAsType(source, R.id.login_server_list, "field 'mServerRecordListView'", ListView.class);
    target.mUserRecordListView = Utils.findRequiredViewAsType(source, R.id.login_user_list, "field 'mUserRecordListView'", ListView.class);
    target.mProgressView = Utils.findRequiredView(source, com.test.lakemvspplus.redforest.R.id.progress_view, "field 'mProgressView'");
    target.mGlobalContainerLayout = Utils.findRequiredViewAsType(source, R.id.fragment_login, "field 'mGlobalContainerLayout'", LinearLayout.class);
    // The login button sends clicks to login.
    view = Utils.findRequiredView(source, R.id.login_connect, "field 'mLoginBtn' and method 'login'");
    target.mLoginBtn = Utils.castView(view, R.id.login_connect, "field 'mLoginBtn'", Button.class);
    view2131230978 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.login(clicked);
      }
    });
    target.mBodyLayout = Utils.findRequiredViewAsType(source, R.id.login_body_layout, "field 'mBodyLayout'", RelativeLayout.class);
    target.mLoginBtnLayout = Utils.findRequiredViewAsType(source, R.id.relativelayout_loginbtn, "field 'mLoginBtnLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's fields first, so the activity no longer holds the views through them.
    target.mServerIndicator = null;
    target.mPwdIndicator = null;
    target.mUserIndicator = null;
    target.mServerAddressEdit = null;
    target.mServerLay = null;
    target.mUserNameEdit = null;
    target.mPasswordEdit = null;
    target.mServerRecordListView = null;
    target.mUserRecordListView = null;
    target.mProgressView = null;
    target.mGlobalContainerLayout = null;
    target.mLoginBtn = null;
    target.mBodyLayout = null;
    target.mLoginBtnLayout = null;

    // Each stored view has its listener removed before the reference is dropped, so it stops
    // calling into the activity.
    view2131230982.setOnClickListener(null);
    view2131230982 = null;
    view2131230980.setOnClickListener(null);
    view2131230980 = null;
    view2131230985.setOnClickListener(null);
    view2131230985 = null;
    view2131230984.setOnClickListener(null);
    view2131230984 = null;
    view2131230987.setOnClickListener(null);
    view2131230987 = null;
    view2131230978.setOnClickListener(null);
    view2131230978 = null;
  }
}
