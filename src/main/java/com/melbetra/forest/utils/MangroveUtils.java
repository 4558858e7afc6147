/*
 * Mixed helpers: a lazily created singleton that owns a Gson instance, a mileage sum over GPS
 * samples, screen-size lookups, conversion between JSON strings and PathMap records, touch hit
 * tests for hiding the keyboard, a low-bit mask builder, and element-by-element checked casts of
 * raw objects into typed lists and maps. map2List feeds each matching map value through json2Map,
 * while map2Json goes the other way with Gson. The remaining helpers stand alone.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvorix.common.GpsInfo;
import com.google.gson.Gson;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MangroveUtils {

    private static MangroveUtils instance;
    private Gson mGson;

    private MangroveUtils() {
        mGson = new Gson();
    }

    /**
     * Creates the instance on the first call; the Gson it holds is reused by every map2Json call.
     */
    public static MangroveUtils getInstance() {
        if (instance == null) {
            synchronized (MangroveUtils.class) {
                instance = new MangroveUtils();
            }
        }
        return instance;
    }

    /**
     * Sums the odometer gain between consecutive samples among the first maxTimeInSec entries,
     * dropping any step that goes backwards or exceeds what a speed of 150 per 3600 units of
     * gpsTime allows.
     */
    public double getTodaysMiles(List<GpsInfo> gpsInfos, int maxTimeInSec) {
        int size = gpsInfos.size();
        /** 大于用车数不用计算 */
        if (maxTimeInSec >= size) {
            maxTimeInSec = size;
        }
        double iMiles = 0.0f;
        if (maxTimeInSec == 0) {
            return iMiles;
        }
        double maxSpeed = 150.0f;
        double maxReitMiles;
        for (int i = 0; i < maxTimeInSec; i++) {

            GpsInfo current = gpsInfos.get(i);
            // For the last index, nextItem stays equal to current, so that step adds nothing; n
            // samples give n-1 real steps.
            GpsInfo nextItem = gpsInfos.get(i);
            if (i < (maxTimeInSec - 1)) {
                nextItem = gpsInfos.get(i + 1);
            }
            double tempMiles = 0.0;
            // Worked example: miles 1000 then 1030 with gpsTime 0 then 120 give dMiles 3.0 and
            // maxReitMiles 120*150/3600 = 5.0, so 3.0 is added; with gpsTime 0 then 60, the limit
            // is 2.5 and the step is dropped.
            double dMiles = (nextItem.getMiles() - current.getMiles()) / 10.0f;
            double dDegTime = nextItem.getGpsTime() - current.getGpsTime();
            maxReitMiles = dDegTime * maxSpeed / 3600.0;
            if ((dMiles >= 0) && (dMiles <= maxReitMiles)) {
                tempMiles += dMiles;
            }
            iMiles += tempMiles;
        }
        return iMiles;
    }


    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        // Reads the default display's metrics into a fresh DisplayMetrics; the value is in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    public String map2Json(PathMap map) {
        return mGson.toJson(map);
    }

    public PathMap json2Map(String info) {
        PathMap p = new PathMap();
        // The key position decides the type read: indices 0 to 4 are ints, 5 to 10 strings, and 11
        // and 12, lng and lat, doubles. Reordering this array changes how values are parsed.
        String[] mapKey = {"hasEvidence", "speed", "alarmType", "plateColor", "handle",
                "uuid", "startTime", "img", "vehicleId", "location", "carLicense",
                "lng", "lat"};
        try {
            JSONObject json = new JSONObject(info);
            for (int i = 0; i < mapKey.length; i++) {
                // Missing keys are skipped. A value of the wrong type throws JSONException, which
                // ends the loop, so the map keeps only the keys read before it; malformed info
                // gives an empty PathMap.
                if (json.has(mapKey[i])) {
                    if (i >= 0 && i <= 4) {
                        p.put(mapKey[i], json.getInt(mapKey[i]));
                    } else if (i > 4 && i <= 10) {
                        p.put(mapKey[i], json.getString(mapKey[i]));
                    } else if (i > 10) {
                        p.put(mapKey[i], json.getDouble(mapKey[i]));
                    }
                }
            }
        } catch (JSONException e) {
            LogManager.e("json2Map", info + e.getMessage());
        }

        return p;
    }

    /**
     * Keeps the values whose key's second underscore-separated part equals openDeviceId and parses
     * each with json2Map; the list follows the map's key iteration order, and an empty map returns
     * an empty list.
     */
    public List<PathMap> map2List(Map<String, String> map, String openDeviceId) {
        Set<String> tSet = map.keySet();
        List<PathMap> tList = new ArrayList<PathMap>();
        if (map.size() == 0) {
            return tList;
        }
        Object[] arr = tSet.toArray();
        String key = "";
        for (int index = 0; index < arr.length; index++) {
            key = (String) arr[index];
            // Example: the key "track_42" splits into two parts and matches openDeviceId "42"; a
            // key with one or three parts gets no id.
            String[] spKey = key.split("_");
            String curId = "";
            if (2 == spKey.length) {
                curId = spKey[1];
            }

            if (openDeviceId.equals(curId)) {
                PathMap pathMap = json2Map(map.get(key));
                tList.add(pathMap);
            }
        }
        return tList;
    }

    // Returns true when the touch lies outside the EditText.
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Views that are not an EditText never request hiding. The bounds come from window
        // coordinates, so the event must be in window coordinates too, as in an Activity's
        // dispatchTouchEvent; the strict comparisons count a touch on the edge as outside.
        if ((v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 保留点击EditText的事件
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }


    /**
     * 判断点击区域是否在列表之外
     * @param listView  列表控件.
     * @param ev 触摸事件.
     * @return
     */
    public boolean isShouldHideInput(ListView listView, MotionEvent ev) {
        int[] location = new int[2];
        listView.getLocationInWindow(location);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Unlike the EditText version, these comparisons count the edges as inside, and the
        // coordinates are truncated to int first.
        return (x < location[0] || x > location[0] + listView.getWidth() || y < location[1] || y > location[1] + listView.getHeight());
    }

    /**
     * Builds a mask of the low nValidBits bits: 3 gives 1 + 2 + 4 = 7, and a zero or negative
     * count gives 0.
     */
    public int int2Bits(int nValidBits) {
        int result = 0;
        for (int i = 0; i < nValidBits; i++) {
            result += Math.pow(2, i);
        }
        return result;
    }

    /**
     * Returns a new list even for null or non-List input; each element is checked with clazz.cast,
     * which throws ClassCastException on a mismatch and lets null elements through.
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        if (obj == null) {
            return result;
        }
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clazz.cast(o));
            }
            return result;
        }
        return result;
    }

    /**
     * Copies into a ConcurrentHashMap, which rejects null, so a null key or value in the source
     * makes put throw NullPointerException; a type mismatch throws ClassCastException.
     */
    public static <K, V> Map<K, V> castMap(Object obj, Class<K> key, Class<V> value) {
        Map<K, V> result = new ConcurrentHashMap<K, V>();
        if (obj == null) {
            return result;
        }
        if (obj instanceof Map<?, ?>) {
            for (Object k : ((Map<?, ?>) obj).keySet()) {
                result.put(key.cast(k), value.cast(((Map<?, ?>) obj).get(k)));
            }
            return result;
        }
        return result;
    }

}
