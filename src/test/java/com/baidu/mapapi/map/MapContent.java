/*
 * Gives tests the overlays of a BaiduMap through one static call; the private constructor keeps
 * the class from being instantiated.
 */
package com.baidu.mapapi.map;

import java.util.List;

/** Test helper: what a map (the stand-in's) has drawn on it, as the user sees it. */
public final class MapContent {
    private MapContent() {
    }

    public static List<Overlay> overlays(BaiduMap map) {
        return map.getOverlays();
    }
}
