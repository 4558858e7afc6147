/*
 * Attaches an ActiveSafetyFragment to its inflated layout using ButterKnife. The constructor looks
 * up each required view under the source root and stores seven of them in the fragment's fields.
 * It fits eighteen more views with debouncing click listeners, each forwarding the clicked view to
 * one fragment method. It keeps those views in its own fields so unbind() can find them again.
 * unbind() takes back all of this and may run only once per binding.
 */
package com.melbetra.forest.activesafe.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.redforest.R;

/**
 * Unbinder lets the fragment hold this object and release every view reference and listener
 * through one call.
 */
public class ActiveSafetyFragment_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until unbind() runs, and unbind() uses it to detect a
   * second call.
   */
  private ActiveSafetyFragment target;

  /**
   * Each of the View fields below holds one clickable view found in the constructor, so unbind()
   * can remove its listener later.
   */
  private View view2131230771;

  private View view2131230774;

  private View view2131230969;

  private View view2131231097;

  private View view2131231096;

  private View view2131231099;

  private View view2131230855;

  private View view2131231070;

  private View view2131231076;

  private View view2131231079;

  private View view2131231074;

  private View view2131231077;

  private View view2131231072;

  private View view2131231075;

  private View view2131231071;

  private View view2131231078;

  private View view2131231073;

  private View view2131231069;

  private View view2131230765;

  /**
   * This must run on the UI thread. Any missing view, or one of the wrong class, makes ButterKnife
   * throw and leaves the fragment partly bound.
   */
  @UiThread
  public ActiveSafetyFragment_ViewBinding(final ActiveSafetyFragment target, View source) {
    this.target = target;

    // One local is reused for every clickable view. Its value is copied into a field before the
    // listener is set.
    View view;
    // findRequiredViewAsType looks up the view, casts it to the given class, and puts the quoted
    // description into the error if the lookup or the cast fails.
    target.mRefreshListView = Utils.findRequiredViewAsType(source, R.id.active_safety_listview, "field 'mRefreshListView'", PullToRefreshListView.class);
    // findRequiredView does no cast, so mSearchLayout receives a plain View.
    target.mSearchLayout = Utils.findRequiredView(source, R.id.lay_search, "field 'mSearchLayout'");
    target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEdit'", EditText.class);
    target.mFilterHandledBox = Utils.findRequiredViewAsType(source, R.id.checkbox_filter_handled, "field 'mFilterHandledBox'", CheckBox.class);
    target.mTimeRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup_time, "field 'mTimeRadioGroup'", RadioGroup.class);
    target.mAlarmTypeRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_alarmtype, "field 'mAlarmTypeRadioGroup'", RadioGroup.class);
    target.mAlarmTypeView = Utils.findRequiredView(source, R.id.hs_alarm_type, "field 'mAlarmTypeView'");
    // Clickable views use the "method 'x'" description so a failed lookup names the fragment
    // method that expected the view.
    view = Utils.findRequiredView(source, R.id.btn_evidence_center, "method 'evidenceCenter'");
    view2131230771 = view;
    // The listener is an anonymous class that captures target. Until unbind() clears it, the view
    // keeps a reference to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // DebouncingOnClickListener suppresses a rapid repeat click, so evidenceCenter gets one
        // call instead of several from a double tap.
        target.evidenceCenter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_favorite, "method 'favorite'");
    view2131230774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favorite(p0);
      }
    });
    // The empty-state container is made clickable here and forwards to linearEmpty.
    view = Utils.findRequiredView(source, R.id.linear_empty, "method 'linearEmpty'");
    view2131230969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearEmpty(p0);
      }
    });
    // rbtn_7days, rbtn_1month and rbtn_self are bound to separate methods. Each time range
    // therefore triggers its own handler rather than relying on a RadioGroup change listener on
    // mTimeRadioGroup.
    view = Utils.findRequiredView(source, R.id.rbtn_7days, "method 'sevenDaySearch'");
    view2131231097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sevenDaySearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbtn_1month, "method 'monthSearch'");
    view2131231096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.monthSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rbtn_self, "method 'selfSearch'");
    view2131231099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selfSearch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.evidence_search_imageview, "method 'searchEvidence'");
    view2131230855 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchEvidence(p0);
      }
    });
    // Each rb_alarmtype_* button below is bound to its own search method. Adding an alarm type
    // requires a view, a field, a listener here and a matching release in unbind().
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_all_type, "method 'searchByAllType'");
    view2131231070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByAllType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_forward_collision, "method 'searchByForwardCollision'");
    view2131231076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByForwardCollision(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_vehicle_deviation, "method 'searchByVehicleDeviation'");
    view2131231079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByVehicleDeviation(p0);
      }
    });
    // The method name searchByEarchVehicleDistance must match the fragment's method exactly,
    // because the call is a direct Java call.
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_early_vehicle_distance, "method 'searchByEarchVehicleDistance'");
    view2131231074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByEarchVehicleDistance(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_pedestrian_collision, "method 'searchByPedestrianCollision'");
    view2131231077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByPedestrianCollision(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_change_early, "method 'searchByChangeEarly'");
    view2131231072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByChangeEarly(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_fatigue_driving, "method 'searchByFatigueDriving'");
    view2131231075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByFatigueDriving(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_callphone, "method 'searchByCallPhone'");
    view2131231071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByCallPhone(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_smoking, "method 'searchBySmoking'");
    view2131231078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchBySmoking(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_distraction, "method 'searchByDistraction'");
    view2131231073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByDistraction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_alarmtype_abnormal, "method 'searchByAbnormal'");
    view2131231069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchByAbnormal(p0);
      }
    });
    // This is the last listener set up. btn_active_safety_custom forwards to showTimerSelect.
    view = Utils.findRequiredView(source, R.id.btn_active_safety_custom, "method 'showTimerSelect'");
    view2131230765 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTimerSelect(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local first lets the field be cleared before the fragment's fields are
    // nulled.
    ActiveSafetyFragment target = this.target;
    // A second unbind() finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the remaining steps, so a later call is rejected even if one of
    // them throws.
    this.target = null;

    // Nulling the fragment's view fields stops it from holding views after its layout is gone.
    // Code in the fragment that reads them after unbind() will see null.
    target.mRefreshListView = null;
    target.mSearchLayout = null;
    target.mSearchEdit = null;
    target.mFilterHandledBox = null;
    target.mTimeRadioGroup = null;
    target.mAlarmTypeRadioGroup = null;
    target.mAlarmTypeView = null;

    // Removing each listener drops the captured fragment reference from the view. The field is
    // then nulled so this binding holds no views either.
    view2131230771.setOnClickListener(null);
    view2131230771 = null;
    view2131230774.setOnClickListener(null);
    view2131230774 = null;
    view2131230969.setOnClickListener(null);
    view2131230969 = null;
    view2131231097.setOnClickListener(null);
    view2131231097 = null;
    view2131231096.setOnClickListener(null);
    view2131231096 = null;
    view2131231099.setOnClickListener(null);
    view2131231099 = null;
    view2131230855.setOnClickListener(null);
    view2131230855 = null;
    view2131231070.setOnClickListener(null);
    view2131231070 = null;
    view2131231076.setOnClickListener(null);
    view2131231076 = null;
    view2131231079.setOnClickListener(null);
    view2131231079 = null;
    view2131231074.setOnClickListener(null);
    view2131231074 = null;
    view2131231077.setOnClickListener(null);
    view2131231077 = null;
    view2131231072.setOnClickListener(null);
    view2131231072 = null;
    view2131231075.setOnClickListener(null);
    view2131231075 = null;
    view2131231071.setOnClickListener(null);
    view2131231071 = null;
    view2131231078.setOnClickListener(null);
    view2131231078 = null;
    view2131231073.setOnClickListener(null);
    view2131231073 = null;
    view2131231069.setOnClickListener(null);
    view2131231069 = null;
    // This releases the last of the eighteen clickable views, matching the order in which the
    // constructor bound them.
    view2131230765.setOnClickListener(null);
    view2131230765 = null;
  }
}
