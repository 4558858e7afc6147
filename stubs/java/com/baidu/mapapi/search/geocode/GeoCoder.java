// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: a reverse lookup answers,
// on the main thread, with an address made from the point itself: the one-degree district it lies
// in and its coordinates, e.g. "District N39 E116, 39.904965, 116.327764". A point off the globe
// finds nothing.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng p = option == null ? null : option.location;
        if (p == null) {
            return false;
        }
        String address = null;
        if (Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180) {
            // Baidu's GeoCoder asks its web service for a street address; this one makes no
            // request, so the text holds no street or city.
            address = String.format(Locale.US, "District %s%d %s%d, %.6f, %.6f",
                    p.latitude < 0 ? "S" : "N", (int) Math.abs(p.latitude),
                    p.longitude < 0 ? "W" : "E", (int) Math.abs(p.longitude), p.latitude, p.longitude);
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
