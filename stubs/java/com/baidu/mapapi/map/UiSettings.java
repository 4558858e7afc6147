// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: which gestures the map
// follows.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean allGestures = true;
    boolean overlooking = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    /**
     * This stub only stores the flag and has no tilt gesture, unlike the real SDK.
     */
    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }
}
