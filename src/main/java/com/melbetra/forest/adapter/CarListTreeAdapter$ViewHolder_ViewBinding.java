/*
 * Butter Knife binding that fills the five view fields of a CarListTreeAdapter.ViewHolder from one
 * tree row layout and nulls them again on unbind. Every lookup throws if its id is absent, and the
 * typed lookups also throw on the wrong view class, so the row layout must contain all five ids.
 */
package com.melbetra.forest.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class CarListTreeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CarListTreeAdapter.ViewHolder target;

  @UiThread
  public CarListTreeAdapter$ViewHolder_ViewBinding(CarListTreeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.carMark = Utils.findRequiredViewAsType(source, R.id.car_mark, "field 'carMark'", CheckBox.class);
    target.rootIcon = Utils.findRequiredViewAsType(source, R.id.id_treenode_icon, "field 'rootIcon'", ImageView.class);
    target.carLogo = Utils.findRequiredViewAsType(source, R.id.id_treenode_logo, "field 'carLogo'", ImageView.class);
    target.carCodeName = Utils.findRequiredViewAsType(source, R.id.id_treenode_label, "field 'carCodeName'", TextView.class);
    // Bound as a plain View, so no type check applies to this one.
    target.mTreeView = Utils.findRequiredView(source, R.id.treeview_item, "field 'mTreeView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CarListTreeAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carMark = null;
    target.rootIcon = null;
    target.carLogo = null;
    target.carCodeName = null;
    target.mTreeView = null;
  }
}
