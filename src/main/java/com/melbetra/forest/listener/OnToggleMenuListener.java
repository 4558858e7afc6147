/*
 * Callback invoked with the view that toggles a menu.
 */
package com.melbetra.forest.listener;

import android.view.View;

public interface OnToggleMenuListener {

    void onToggleMenu(View view);
}
