/*
 * Callback for the header's left and right buttons, each with any arguments.
 */
package com.melbetra.forest.listener;

public interface OnHeaderListener {

    //点击左按钮
    void onLeftListener(Object... object);

    //点击右按钮
    void onRightListener(Object... object);
}
