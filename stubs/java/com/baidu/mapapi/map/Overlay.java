// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: something drawn on a
// BaiduMap until it is removed.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Overlay {
    BaiduMap map;
    boolean visible = true;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    void changed() {
        if (map != null) {
            map.invalidate();
        }
    }

    abstract void draw(Canvas canvas, Projection projection, Paint paint);
}
