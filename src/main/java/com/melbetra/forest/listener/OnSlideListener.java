package com.melbetra.forest.listener;

/**
 * One callback per swipe direction.
 */
public interface OnSlideListener {

    void onLeftSlideListener();

    void onRigthSlideListener();
}
