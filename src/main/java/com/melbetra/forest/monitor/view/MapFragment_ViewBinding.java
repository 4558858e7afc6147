/*
 * Binds a MapFragment to its inflated layout. The constructor stores the map view in the
 * fragment's field and makes the toggle_menu view call toggleMenu on click; unbind undoes both and
 * may run only once.
 */
package com.melbetra.forest.monitor.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;
import com.symetia.rmmapdemo.api.RmMapView;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View conTitle;

  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    // Fails with an error naming 'mRmMapView' if bmapView is missing or not an RmMapView.
    target.mRmMapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mRmMapView'", RmMapView.class);
    view = Utils.findRequiredView(source, R.id.toggle_menu, "method 'toggleMenu'");
    conTitle = view;
    conTitle.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleMenu(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // A null target marks bindings already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRmMapView = null;

    // Removing the listener drops the anonymous handler's reference to the fragment.
    conTitle.setOnClickListener(null);
    conTitle = null;
  }
}
