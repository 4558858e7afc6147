// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: converts between
// points and screen pixels with a Web Mercator projection (256 << zoom pixels round the world),
// for the map's centre, zoom and view size when it was taken.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.worldSize = 256 * Math.pow(2, zoom);
        this.centerX = worldX(target.longitude);
        this.centerY = worldY(target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng.longitude) - centerX + width / 2.0),
                (int) Math.round(worldY(latLng.latitude) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + centerX;
        double y = point.y - height / 2.0 + centerY;
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    LatLngBounds bounds() {
        return new LatLngBounds(fromScreenLocation(new Point(width, 0)),
                fromScreenLocation(new Point(0, height)));
    }

    /** The highest zoom at which the bounds fit into the view. */
    static float fitZoom(LatLngBounds bounds, int width, int height) {
        Projection p = new Projection(bounds.getCenter(), 0, width, height);
        double dx = p.worldX(bounds.northeast.longitude) - p.worldX(bounds.southwest.longitude);
        double dy = p.worldY(bounds.southwest.latitude) - p.worldY(bounds.northeast.latitude);
        if (dx <= 0 && dy <= 0) {
            return Float.MAX_VALUE;
        }
        return (float) (Math.log(Math.min(dx > 0 ? width / dx : Double.MAX_VALUE,
                dy > 0 ? height / dy : Double.MAX_VALUE)) / Math.log(2));
    }
}
