/*
 * Binds the splash ImageView into LauncherActivity's field for ButterKnife and clears it on
 * unbind. The one-argument constructor searches the window's decor view. The two-argument
 * constructor looks up launcher_image under the given root and throws if it is missing or is not
 * an ImageView.
 */
package com.melbetra.forest.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    target.mLacuncherImageView = Utils.findRequiredViewAsType(source, R.id.launcher_image, "field 'mLacuncherImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LauncherActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLacuncherImageView = null;
  }
}
