/*
 * Callbacks for starting playback of a node, a car-info back action, and an action code.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.Node;

public interface OnPlayBackListener {

    void onPlayBack(Node node);

    void onBackListener(ConnectedCarInfoEntity carInfoEntity);

    void onCallback(int action);
}
