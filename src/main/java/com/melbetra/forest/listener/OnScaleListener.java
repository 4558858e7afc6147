/*
 * Callback that reports video width, height and a scale factor.
 */
package com.melbetra.forest.listener;

public interface OnScaleListener {

    void onChangeVideoSize(int videoWidth, int videoHeight, float scale);

}
