// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: a point with an icon,
// a title and extra info, which a tap on the map reports to the marker click listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private static final int DOT_RADIUS = 12;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private final Bundle extraInfo;
    private final float anchorX;
    private final float anchorY;
    /** Set by setToTop: markers brought to the top are drawn and hit over the others. */
    long topOrder;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        extraInfo = options.extraInfo;
        anchorX = options.anchorX;
        anchorY = options.anchorY;
        zIndex = options.zIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setToTop() {
        if (map != null) {
            topOrder = map.nextTopOrder();
        }
        changed();
    }

    private Bitmap bitmap() {
        Bitmap b = icon == null ? null : icon.getBitmap();
        return b == null || b.isRecycled() ? null : b;
    }

    /** The marker's area on screen: left, top, right, bottom. */
    private int[] rect(Projection projection) {
        Point p = projection.toScreenLocation(position);
        Bitmap b = bitmap();
        int w = b == null ? 2 * DOT_RADIUS : b.getWidth();
        int h = b == null ? 2 * DOT_RADIUS : b.getHeight();
        int left = p.x - (int) (anchorX * w);
        int top = p.y - (int) (anchorY * h);
        return new int[]{left, top, left + w, top + h};
    }

    boolean contains(Projection projection, float x, float y) {
        int[] r = rect(projection);
        return visible && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        int[] r = rect(projection);
        Bitmap b = bitmap();
        if (b != null) {
            canvas.drawBitmap(b, r[0], r[1], null);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFD32F2F);
        canvas.drawCircle(r[0] + DOT_RADIUS, r[1] + DOT_RADIUS, DOT_RADIUS, paint);
    }
}
