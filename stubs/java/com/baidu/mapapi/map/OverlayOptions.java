// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: what BaiduMap.addOverlay
// makes an overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
