/*
 * Butter Knife binding that fills the three view fields of a CalendarAdapter.ViewHolder from one
 * calendar cell layout and clears them on unbind. Each lookup fails fast if its id is missing or
 * has the wrong view type.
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

public class CalendarAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CalendarAdapter.ViewHolder target;

  @UiThread
  public CalendarAdapter$ViewHolder_ViewBinding(CalendarAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mCalendarView = Utils.findRequiredView(source, R.id.lay_calendar, "field 'mCalendarView'");
    target.mDayText = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'mDayText'", TextView.class);
    target.mGpsMarkImageView = Utils.findRequiredViewAsType(source, R.id.iv_gps_marker, "field 'mGpsMarkImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendarView = null;
    target.mDayText = null;
    target.mGpsMarkImageView = null;
  }
}
