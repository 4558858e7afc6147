/*
 * Binds the views of one CloseLoopAdapter list row to the holder's fields, and clears those fields
 * again later. The constructor looks up each view by id inside the row's root view, and casts it
 * to ImageView or TextView where the field needs that type. It keeps the holder so that unbind can
 * null every field afterwards. Unbind works once per binding; a second call throws.
 */
package com.melbetra.forest.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.simple.spiderman.R;

public class CloseLoopAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  private CloseLoopAdapter.ViewHolder target;

  @UiThread
  public CloseLoopAdapter$ViewHolder_ViewBinding(CloseLoopAdapter.ViewHolder target, View source) {
    this.target = target;

    // Ids come from two R classes: com.simple.spiderman.R for image and tv_time, and the app's R
    // for the rest. Butterknife's findRequired calls throw if a view is missing, and the string
    // names the field in that error.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    // This field and the other fields bound with findRequiredView are kept as plain View, so no
    // type check is made on them.
    target.mCloseLoopImage = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.lay_close_loop_img, "field 'mCloseLoopImage'");
    target.mAlarmTypeText = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_alarm_type, "field 'mAlarmTypeText'", TextView.class);
    target.tv_deal_status = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_deal_status, "field 'tv_deal_status'", TextView.class);
    target.tv_car_infor = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_car_infor, "field 'tv_car_infor'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_speed = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_speed, "field 'tv_speed'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_address, "field 'tv_address'", TextView.class);
    target.arrowRightImage = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.iv_arrow_right, "field 'arrowRightImage'", ImageView.class);
    target.arrawRightLay = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.rl_item_arrow_right, "field 'arrawRightLay'");
    target.safeLayView = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.lay_sofe_item, "field 'safeLayView'");
    target.fastDealView = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.iv_fast_deal, "field 'fastDealView'", ImageView.class);
    target.fastDealLay = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.rl_item_fast_deal, "field 'fastDealLay'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and cleared before the row's fields are nulled, so a second
    // call reaches the throw.
    CloseLoopAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.image = null;
    target.mCloseLoopImage = null;
    target.mAlarmTypeText = null;
    target.tv_deal_status = null;
    target.tv_car_infor = null;
    target.tv_time = null;
    target.tv_speed = null;
    target.tv_address = null;
    target.arrowRightImage = null;
    target.arrawRightLay = null;
    target.safeLayView = null;
    target.fastDealView = null;
    target.fastDealLay = null;
  }
}
