/*
 * Plays a history track on a Baidu map and parses a day's time segments. addTrack stores the fixes
 * and draws the whole route. prepare puts the vehicle marker on the first fix. play, pause,
 * seekTrack and setSpeed move a shared index, mIndex, which a Timer thread then advances in
 * step(). All state changes run under the object's lock, while all map changes are posted to the
 * activity's UI thread through runOnMap. The calls need the order addTrack, prepare, then play or
 * seekTrack, and stop clears the map.
 */
package com.melbetra.forest.video.base.utils;

import android.app.Activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melbetra.forest.listener.OnUpdateTrackTimeListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.MangroveUtils;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.LogManager;
import com.welvorix.common.GpsInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback helpers: reads a day's TIMESEGLIST, and plays a history track on a map. The track
 * player steps from fix to fix every step interval, moves the vehicle marker, draws the part
 * already driven and reports each fix with the one before it.
 */
public class PlayBackUtils {

    private static final String TAG = PlayBackUtils.class.getSimpleName();
    private static final float TRACK_ZOOM = 16f;

    /**
     * The shared instance has neither activity nor map, so runOnMap drops all of its map work; it
     * can still parse segments and hold a track.
     */
    private static final PlayBackUtils INSTANCE = new PlayBackUtils(null, null);

    private final Activity mActivity;
    private final BaiduMap mBaiduMap;
    private OnUpdateTrackTimeListener mOnUpdateTrackTimeListener;

    private RMTrack mTrack;
    private final List<GpsInfo> mGpsInfos = new ArrayList<>();
    /**
     * Index of the fix shown last; every path that sets it keeps it within 0..size-1 of the loaded
     * fixes.
     */
    private volatile int mIndex;
    /**
     * Delay before the first step and between steps; it is read only when pause(false) schedules a
     * timer, so a new value takes effect at the next pause call.
     */
    private volatile int mStepMillis = 1000;
    /**
     * step() checks this, so a tick that fires just as the timer is cancelled does nothing.
     */
    private volatile boolean isPause = true;
    /**
     * A cancelled Timer cannot be scheduled again, so cancelTimer drops it and each pause(false)
     * builds a new one.
     */
    private Timer mTimer;
    /**
     * Route, driven part and marker; they are added, replaced and removed only inside runOnMap
     * runnables on the UI thread.
     */
    private Overlay mTrackOverlay;
    private Overlay mPassedOverlay;
    private Marker mMarker;

    public PlayBackUtils(Activity activity, TextureMapView mapView) {
        mActivity = activity;
        mBaiduMap = mapView == null ? null : mapView.getMap();
    }

    public static PlayBackUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The time segments of a TIMESEGLIST text, a JSON array of {"STARTTIME":t,"ENDTIME":t}; text
     * that is not such an array gives an empty list.
     */
    public List<MVSPTimeSeg> array2EntityList(String timeSegList) {
        List<MVSPTimeSeg> segments = null;
        try {
            segments = new Gson().fromJson(timeSegList, new TypeToken<List<MVSPTimeSeg>>() {
            }.getType());
        } catch (JsonParseException | IllegalStateException e) {
            LogManager.e(TAG, "array2EntityList " + e.getMessage());
        }
        // Gson gives null for empty or null input, so that case, like a parse failure, also
        // becomes an empty list.
        return segments == null ? new ArrayList<MVSPTimeSeg>() : segments;
    }

    public void setOnUpdateTrackTimeListener(OnUpdateTrackTimeListener listener) {
        mOnUpdateTrackTimeListener = listener;
    }

    /**
     * Takes the fixes of a track (in time order) and draws the whole route in the track's colour.
     */
    public synchronized void addTrack(RMTrack track, String name, List<GpsInfo> gpsInfos) {
        mTrack = track;
        mTrack.setTrackName(name);
        mGpsInfos.clear();
        mGpsInfos.addAll(gpsInfos);
        mIndex = 0;
        // Points are taken here, under the lock, because the UI runnable runs later; fixes at (0,
        // 0) are left out, and a route with fewer than two points is not drawn.
        final List<LatLng> points = getPoints(mGpsInfos.size() - 1);
        runOnMap(() -> {
            removeOverlay(mTrackOverlay);
            mTrackOverlay = points.size() < 2 ? null : mBaiduMap.addOverlay(new PolylineOptions()
                    .width(mTrack.getTrackLineWidth()).color(mTrack.getTrackColor()).points(points).zIndex(8));
        });
    }

    /**
     * Puts the vehicle marker on the first fix of the track and centres the map there.
     */
    public synchronized void prepare(int trackId, boolean isOnlyGps) {
        // Only the track loaded by addTrack is prepared; another id or an empty track leaves the
        // map as it is.
        if (mTrack == null || mTrack.getTrackID() != trackId || mGpsInfos.isEmpty()) {
            return;
        }
        mIndex = 0;
        // Only fix 0 is looked at; if it has no position the list is empty, no marker is placed,
        // and later steps move only the map and the driven line.
        final List<LatLng> points = getPoints(0);
        runOnMap(() -> {
            if (points.isEmpty()) {
                return;
            }
            // The old marker goes first, so repeated prepare calls leave a single marker.
            if (mMarker != null) {
                mMarker.remove();
            }
            mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_vehicle)).anchor(0.5f, 0.5f).zIndex(9));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(points.get(0)).zoom(TRACK_ZOOM).build()));
        });
    }

    /**
     * Starts stepping from the given fix.
     */
    public synchronized void play(int index) {
        if (mGpsInfos.isEmpty()) {
            return;
        }
        // The given fix is not shown itself: the first tick, one interval later, shows index + 1.
        // 7 on a 5-fix track clamps to 4, where that first tick ends play; -3 starts at 0.
        mIndex = Math.max(0, Math.min(index, mGpsInfos.size() - 1));
        pause(false);
    }

    /**
     * Moves to the last fix at or before seconds (seconds of the day; before the first fix means
     * the first fix), reports it, then plays on or stays paused.
     */
    public synchronized void seekTrack(int seconds, boolean pause) {
        if (mGpsInfos.isEmpty()) {
            return;
        }
        // Scans all fixes and keeps the last index whose time of day is at or before seconds.
        // Fixes at 36000, 36005 and 36010 with seconds 36007 give index 1, and 35000 gives 0
        // because index starts there.
        int index = 0;
        for (int i = 0; i < mGpsInfos.size(); i++) {
            if (secondsOfDay(mGpsInfos.get(i)) <= seconds) {
                index = i;
            }
        }
        mIndex = index;
        // The fix is shown at once, so the listener hears onUpdateTime before onSeekFinish.
        showCurrent();
        if (mOnUpdateTrackTimeListener != null) {
            mOnUpdateTrackTimeListener.onSeekFinish();
        }
        // Rebuilds the timer, so the next step comes a full interval after the seek.
        pause(pause);
    }

    /**
     * Sets the step interval in milliseconds (a smaller step plays faster).
     */
    public synchronized void setSpeed(int trackId, int stepMillis, boolean pause) {
        // The pause call below rebuilds the timer with this interval; pause true leaves it
        // stopped.
        mStepMillis = stepMillis;
        pause(pause);
    }

    public synchronized void pause(boolean pause) {
        isPause = pause;
        // Any old timer goes first, so only one timer steps the track and calling pause(false)
        // twice does not double the speed.
        cancelTimer();
        if (pause || mGpsInfos.isEmpty()) {
            return;
        }
        mTimer = new Timer("track-player");
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                step();
            }
        }, mStepMillis, mStepMillis);
    }

    public synchronized void stop(int trackId) {
        // The loaded fixes and mTrack are kept, so prepare can place the marker again without a
        // new addTrack.
        cancelTimer();
        isPause = true;
        mIndex = 0;
        runOnMap(() -> {
            removeOverlay(mPassedOverlay);
            removeOverlay(mTrackOverlay);
            removeOverlay(mMarker);
            mPassedOverlay = null;
            mTrackOverlay = null;
            mMarker = null;
        });
    }

    /**
     * The distance driven from the first fix to the current one, in the unit of the fixes'
     * mileage / 10; steps that go back or are faster than 150 per hour are not counted.
     */
    public synchronized double getCurrentMiles() {
        if (mGpsInfos.isEmpty()) {
            return 0;
        }
        // Passes mIndex + 1, the number of fixes from the first through the current one.
        return MangroveUtils.getInstance().getTodaysMiles(mGpsInfos, mIndex + 1);
    }

    /**
     * Runs on the timer thread. It is synchronized on the same object as the public calls, so a
     * tick waits for a play, seek or stop already in progress.
     */
    private synchronized void step() {
        if (isPause) {
            return;
        }
        if (mIndex + 1 >= mGpsInfos.size()) {
            // The end of the track: playing stops there.
            isPause = true;
            cancelTimer();
            return;
        }
        mIndex++;
        showCurrent();
    }

    /**
     * Called with the lock held, from step or seekTrack; it reads the fix and its points now and
     * only posts the drawing. onUpdateTime runs on the calling thread, which during play is the
     * timer thread, and last is null at fix 0.
     */
    private void showCurrent() {
        final int index = mIndex;
        GpsInfo current = mGpsInfos.get(index);
        GpsInfo last = index > 0 ? mGpsInfos.get(index - 1) : null;
        final List<LatLng> points = getPoints(index);
        runOnMap(() -> {
            if (points.isEmpty()) {
                return;
            }
            // The driven line is rebuilt from fix 0 on every step, replacing the previous one; a
            // single point gives no line but still moves the marker and the map.
            removeOverlay(mPassedOverlay);
            mPassedOverlay = points.size() < 2 ? null : mBaiduMap.addOverlay(new PolylineOptions()
                    .width(mTrack.getCallbackLineWidth()).color(mTrack.getCallbackLineColor()).points(points).zIndex(9));
            if (mMarker != null) {
                mMarker.setPosition(points.get(points.size() - 1));
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(points.get(points.size() - 1)).zoom(TRACK_ZOOM).build()));
        });
        if (mOnUpdateTrackTimeListener != null) {
            mOnUpdateTrackTimeListener.onUpdateTime(current, last);
        }
    }

    /**
     * The positions of fixes 0..lastIndex, leaving out fixes without a position (0, 0).
     */
    private List<LatLng> getPoints(int lastIndex) {
        List<LatLng> points = new ArrayList<>();
        // Stops at lastIndex or at the end of the list, so size - 1 takes every fix and 0 takes
        // only the first.
        for (int i = 0; i <= lastIndex && i < mGpsInfos.size(); i++) {
            GpsInfo info = mGpsInfos.get(i);
            if (info.getGpsLat() != 0 || info.getGpsLong() != 0) {
                // Coordinates are divided by 1,000,000 to give LatLng its degrees.
                points.add(new LatLng(info.getGpsLat() / 1000000.0, info.getGpsLong() / 1000000.0));
            }
        }
        return points;
    }

    /**
     * Seconds since local midnight, in the device's default time zone, for a fix time held in
     * seconds since the epoch (times 1000 gives milliseconds).
     */
    private static int secondsOfDay(GpsInfo info) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(info.getGpsTime() * 1000L);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
    }

    private void runOnMap(Runnable runnable) {
        // Without a map or activity, as in the shared instance, map work is dropped, not queued.
        if (mBaiduMap == null || mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(runnable);
    }

    private void removeOverlay(Overlay overlay) {
        if (overlay != null) {
            overlay.remove();
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
