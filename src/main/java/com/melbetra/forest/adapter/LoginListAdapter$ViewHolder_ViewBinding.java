/*
 * Binds the two view fields of a LoginListAdapter.ViewHolder to child views of a row, and clears
 * them on unbind. The constructor must run first. unbind works once only: a second call finds the
 * target already null and throws.
 */
package com.melbetra.forest.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class LoginListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LoginListAdapter.ViewHolder target;

  @UiThread
  public LoginListAdapter$ViewHolder_ViewBinding(LoginListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.recordName = Utils.findRequiredViewAsType(source, R.id.login_record_name, "field 'recordName'", TextView.class);
    target.delRecord = Utils.findRequiredViewAsType(source, R.id.login_delete_record, "field 'delRecord'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that any later unbind call hits the exception
    // above.
    this.target = null;

    target.recordName = null;
    target.delRecord = null;
  }
}
