/*
 * Callbacks for the current and previous GPS points and for the end of a seek.
 */
package com.melbetra.forest.listener;

import com.welvorix.common.GpsInfo;

public interface OnUpdateTrackTimeListener {

    void onUpdateTime(GpsInfo currentGpsInfo, GpsInfo lastGpsInfo);

    void onSeekFinish();

}
