/*
 * Binds the ViewPager with id pager in a FragmentGroupViewPager's layout to mPager on
 * construction, and clears it again in unbind.
 */
package com.melbetra.forest.video.base.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class FragmentGroupViewPager_ViewBinding implements Unbinder {
  private FragmentGroupViewPager target;

  @UiThread
  public FragmentGroupViewPager_ViewBinding(FragmentGroupViewPager target, View source) {
    this.target = target;

    // Throws IllegalStateException if source has no such view, or if the view is not a ViewPager.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentGroupViewPager target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
  }
}
