package com.melbetra.forest.listener;

import android.view.MotionEvent;

/**
 * One callback per swipe direction.
 */
public interface OnSlideListener {

    void onLeftSlideListener();

    void onRigthSlideListener();

    /**
     * Hands a fling that is more horizontal than vertical to the listener: to the left as
     * onLeftSlideListener, to the right as onRigthSlideListener. Whether it was handed on.
     */
    static boolean onFling(MotionEvent e1, MotionEvent e2, OnSlideListener listener) {
        if (e1 == null || listener == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
            return false;
        }
        if (dx < 0) {
            listener.onLeftSlideListener();
        } else {
            listener.onRigthSlideListener();
        }
        return true;
    }
}
