// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: the map's state (centre,
// zoom and its limits, type, overlays, info window) and its listeners. Status changes made through
// the API are reported once the main thread is free, several at a time as one, like an animation
// that ends; gestures on the MapView report theirs as they end.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;
    static final int REASON_GESTURE = 1;
    static final int REASON_API = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng latLng);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // The real SDK opens on Beijing at zoom 12.
    private volatile LatLng target = new LatLng(39.914935, 116.403119);
    private volatile float zoom = 12;
    private float maxZoom = 21;
    private float minZoom = 4;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindow infoWindow;
    private long topOrder;
    private boolean loaded;
    private boolean changePending;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapDoubleClickListener mapDoubleClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = clamp(zoom);
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, getProjection().bounds());
    }

    public Projection getProjection() {
        return new Projection(target, zoom, mapView.mapWidth(), mapView.mapHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /**
     * This stub applies the change at once, exactly as setMapStatus does, unlike the real SDK,
     * whose animateMapStatus animates the move over a short time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = clamp(Projection.fitZoom(update.bounds, mapView.mapWidth(), mapView.mapHeight()));
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = clamp(update.zoom);
        }
        invalidate();
        synchronized (this) {
            if (changePending) {
                return;
            }
            changePending = true;
        }
        handler.post(() -> {
            synchronized (this) {
                changePending = false;
            }
            reportChange(REASON_API, true, true);
        });
    }

    private float clamp(float z) {
        return Math.max(minZoom, Math.min(maxZoom, z));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    /**
     * This stub only stores the flag and never draws a location layer, unlike the real SDK, which
     * shows the user's location once this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    /** Overlays on the map, in drawing order (z-index, then markers brought to the top last). */
    List<Overlay> getOverlays() {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, (a, b) -> {
            long ta = a instanceof Marker ? ((Marker) a).topOrder : 0;
            long tb = b instanceof Marker ? ((Marker) b).topOrder : 0;
            return ta != tb ? Long.compare(ta, tb) : Integer.compare(a.zIndex, b.zIndex);
        });
        return sorted;
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
        invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        invalidate();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        invalidate();
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        mapDoubleClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    /** A tap on the marker: its listener decides; true when it consumed the tap. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A tap at a screen point: the top visible marker there, else the map itself. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Overlay> sorted = getOverlays();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Overlay overlay = sorted.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).contains(projection, x, y)) {
                performMarkerClick((Marker) overlay);
                return;
            }
        }
        // This stub never calls onMapPoiClick because it draws no places, unlike the real SDK,
        // which reports a tap on a place of interest there.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void doubleTap(float x, float y) {
        LatLng latLng = getProjection().fromScreenLocation(new Point((int) x, (int) y));
        if (mapDoubleClickListener != null) {
            mapDoubleClickListener.onMapDoubleClick(latLng);
        }
        if (uiSettings.allGestures) {
            zoom = clamp(zoom + 1);
            invalidate();
            reportChange(REASON_GESTURE, true, true);
        }
    }

    /** Moves the map by a drag of (dx, dy) pixels; first tells whether the drag just began. */
    void drag(float dx, float dy, boolean first) {
        if (!uiSettings.allGestures) {
            return;
        }
        Projection projection = getProjection();
        Point centre = projection.toScreenLocation(target);
        target = projection.fromScreenLocation(new Point(Math.round(centre.x + dx), Math.round(centre.y + dy)));
        invalidate();
        reportChange(REASON_GESTURE, first, false);
    }

    void dragEnd() {
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    private void reportChange(int reason, boolean start, boolean finish) {
        OnMapStatusChangeListener listener = mapStatusChangeListener;
        if (listener == null) {
            return;
        }
        MapStatus status = getMapStatus();
        if (start) {
            listener.onMapStatusChangeStart(status, reason);
        }
        listener.onMapStatusChange(status);
        if (finish) {
            listener.onMapStatusChangeFinish(status);
        }
    }

    void loaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    long nextTopOrder() {
        return ++topOrder;
    }

    void invalidate() {
        mapView.postInvalidate();
    }
}
