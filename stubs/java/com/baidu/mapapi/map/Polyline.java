// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: a line through points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final List<Integer> colors;
    private final int color;
    private final int width;

    Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        colors = options.colors;
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        for (int i = 1; i < points.size(); i++) {
            Point a = projection.toScreenLocation(points.get(i - 1));
            Point b = projection.toScreenLocation(points.get(i));
            paint.setColor(colors != null && i - 1 < colors.size() ? colors.get(i - 1) : color);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
