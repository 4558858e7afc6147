/*
 * Callback that reports a node and whether to subscribe to its GPS updates.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.base.entity.Node;

public interface OnChangeGPSSubscribeListener {

    void onChangeGPSSubscribe(Node node, boolean subscribe);

}
