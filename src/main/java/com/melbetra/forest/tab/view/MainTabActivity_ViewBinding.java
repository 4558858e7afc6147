/*
 * Binds the tab activity's layout in three ways. Thirteen views are stored in fields of the
 * activity, five radio buttons report check changes to one shared handler, and the search field,
 * search icon and refresh button report debounced clicks. Every view with a listener is also kept
 * here so unbind can remove the listener. unbind then nulls the activity's fields and can run only
 * once.
 */
package com.melbetra.forest.tab.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.redforest.R;

public class MainTabActivity_ViewBinding implements Unbinder {
  private MainTabActivity target;

  private View viewRbRealtime;
  private View viewRbSofety;
  private View viewCarlistSearchEt;
  private View viewCarlistSearchImageview;
  private View viewCarlistRefresh;
  private View viewRbRealback;
  private View viewRbRealvideo;
  private View viewRbSetting;

  @UiThread
  public MainTabActivity_ViewBinding(MainTabActivity target) {
    // Uses the window's decor view as the root, so this must run after the activity has set its
    // content view, or the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainTabActivity_ViewBinding(final MainTabActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a DrawerLayout.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.rb_realtime, "field 'mRealTimeButton' and method 'OnCheckedChangeListener'");
    target.mRealTimeButton = Utils.castView(view, R.id.rb_realtime, "field 'mRealTimeButton'", RadioButton.class);
    // The view is kept so unbind can clear it. Because it is a RadioButton, it is cast to
    // CompoundButton so that check changes, not clicks, reach the handler.
    viewRbRealtime = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // All five tab buttons share this handler, so it must tell them apart by p0. If the
        // buttons sit in one RadioGroup, each tab switch calls it twice: once for the old button
        // with false, then for the new one with true.
        target.OnCheckedChangeListener(p0, p1);
      }
    });
    // mSofetyButton follows the same field-plus-handler pattern, and a missing id or a view that
    // is not a RadioButton throws.
    view = Utils.findRequiredView(source, R.id.rb_sofety, "field 'mSofetyButton' and method 'OnCheckedChangeListener'");
    target.mSofetyButton = Utils.castView(view, R.id.rb_sofety, "field 'mSofetyButton'", RadioButton.class);
    viewRbSofety = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChangeListener(p0, p1);
      }
    });
    // Fields bound without a listener are not kept in a view field here, and unbind only nulls
    // them on the activity.
    target.mTabRadioGroup = Utils.findRequiredViewAsType(source, R.id.tab_radio_group, "field 'mTabRadioGroup'", RadioGroup.class);
    target.mTreeListView = Utils.findRequiredViewAsType(source, R.id.car_listView, "field 'mTreeListView'", PullToRefreshListView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, com.test.lakemvspplus.redforest.R.id.progress_view, "field 'mProgressView'", View.class);
    target.mSearchListView = Utils.findRequiredViewAsType(source, R.id.car_search_listView, "field 'mSearchListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.carlist_search_et, "field 'mSearchEditText' and method 'searchEdit'");
    target.mSearchEditText = Utils.castView(view, R.id.carlist_search_et, "field 'mSearchEditText'", EditText.class);
    viewCarlistSearchEt = view;
    // Unlike the check-change listeners, the click listeners are debounced: a second click before
    // the main thread moves past the first is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchEdit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.carlist_search_imageview, "field 'mSearchImageView' and method 'searchByKey'");
    target.mSearchImageView = Utils.castView(view, R.id.carlist_search_imageview, "field 'mSearchImageView'", ImageView.class);
    viewCarlistSearchImageview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByKey(p0);
      }
    });
    // castView throws unless the refresh view is a Button.
    view = Utils.findRequiredView(source, R.id.carlist_refresh, "field 'mRefreshButton' and method 'refresh'");
    target.mRefreshButton = Utils.castView(view, R.id.carlist_refresh, "field 'mRefreshButton'", Button.class);
    viewCarlistRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_realback, "field 'mRealBackButton' and method 'OnCheckedChangeListener'");
    target.mRealBackButton = Utils.castView(view, R.id.rb_realback, "field 'mRealBackButton'", RadioButton.class);
    viewRbRealback = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_realvideo, "field 'mRealVideoButton' and method 'OnCheckedChangeListener'");
    target.mRealVideoButton = Utils.castView(view, R.id.rb_realvideo, "field 'mRealVideoButton'", RadioButton.class);
    viewRbRealvideo = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChangeListener(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_setting, "field 'mSettingButton' and method 'OnCheckedChangeListener'");
    target.mSettingButton = Utils.castView(view, R.id.rb_setting, "field 'mSettingButton'", RadioButton.class);
    viewRbSetting = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedChangeListener(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTabActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail at the check above instead of running
    // twice.
    this.target = null;

    // All thirteen fields are nulled so the activity holds no views after unbind.
    target.mDrawerLayout = null;
    target.mRealTimeButton = null;
    target.mSofetyButton = null;
    target.mTabRadioGroup = null;
    target.mTreeListView = null;
    target.mProgressView = null;
    target.mSearchListView = null;
    target.mSearchEditText = null;
    target.mSearchImageView = null;
    target.mRefreshButton = null;
    target.mRealBackButton = null;
    target.mRealVideoButton = null;
    target.mSettingButton = null;

    ((CompoundButton) viewRbRealtime).setOnCheckedChangeListener(null);
    // Check listeners are removed through the same CompoundButton cast used to add them. Calling
    // setOnClickListener(null) would leave them in place.
    viewRbRealtime = null;
    ((CompoundButton) viewRbSofety).setOnCheckedChangeListener(null);
    viewRbSofety = null;
    // Views bound for clicks only need their click listener cleared.
    viewCarlistSearchEt.setOnClickListener(null);
    viewCarlistSearchEt = null;
    viewCarlistSearchImageview.setOnClickListener(null);
    viewCarlistSearchImageview = null;
    viewCarlistRefresh.setOnClickListener(null);
    viewCarlistRefresh = null;
    ((CompoundButton) viewRbRealback).setOnCheckedChangeListener(null);
    viewRbRealback = null;
    ((CompoundButton) viewRbRealvideo).setOnCheckedChangeListener(null);
    viewRbRealvideo = null;
    ((CompoundButton) viewRbSetting).setOnCheckedChangeListener(null);
    viewRbSetting = null;
  }
}
