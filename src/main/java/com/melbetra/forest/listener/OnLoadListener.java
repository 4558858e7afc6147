/*
 * Callback pair to show or hide a loading dialog.
 */
package com.melbetra.forest.listener;

public interface OnLoadListener {

    void showLoadDialog();

    void dismissLoadDialog();

}
