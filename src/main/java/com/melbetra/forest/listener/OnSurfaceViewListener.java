/*
 * Callback that reports a created surface holder together with its index.
 */
package com.melbetra.forest.listener;

import android.view.SurfaceHolder;

public interface OnSurfaceViewListener {

    void surfaceCreated(int index, SurfaceHolder surfaceHolder);

}
