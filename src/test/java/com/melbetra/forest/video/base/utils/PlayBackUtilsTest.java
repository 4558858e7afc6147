/*
 * Tests PlayBackUtils in two ways: parsing a day's segment JSON into MVSPTimeSeg, and its track
 * player running a three-fix track. newPlayer builds the track and records each reported fix into
 * updates as "current after last", and each finished seek as "seek done". It releases atEnd when
 * the last fix is reported. The tests compare updates with the sequence they expect. JUnit makes a
 * new instance for each test, so updates and atEnd always start empty.
 */
package com.melbetra.forest.video.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.mapapi.map.TextureMapView;
import com.melbetra.forest.listener.OnUpdateTrackTimeListener;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.welvorix.common.GpsInfo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The TIMESEGLIST a video playback opens with, and the track player of the track playback. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackUtilsTest {
    /**
     * The same id ties addTrack, prepare, setSpeed and stop to one track.
     */
    private static final int TRACK_ID = 7;
    private final List<String> updates = new ArrayList<>();
    private final CountDownLatch atEnd = new CountDownLatch(1);

    @Test
    public void timeSegListOfADay() {
        List<MVSPTimeSeg> segments = PlayBackUtils.getInstance().array2EntityList(
                "[{\"STARTTIME\":1796112000,\"ENDTIME\":1796117400},{\"STARTTIME\":1796133600,\"ENDTIME\":1796137200}]");
        assertEquals(2, segments.size());
        assertEquals(1796133600L, segments.get(1).STARTTIME);
        assertEquals(1796117400L, segments.get(0).ENDTIME);
        // Empty text, and a JSON object without the array, both give an empty list rather than an
        // error.
        assertEquals(0, PlayBackUtils.getInstance().array2EntityList("").size());
        assertEquals(0, PlayBackUtils.getInstance().array2EntityList("{\"RESULT\":6}").size());
    }

    /** Fixes of 2026-12-01 at 08:00, 08:30 and 09:00; the odometer goes back on the last one. */
    private PlayBackUtils newPlayer(Activity activity, TextureMapView mapView) {
        // Coordinates are integers scaled by a million, so 22536000 shows on the map as 22.536;
        // the odometer readings are 1000, 1100 and 900.
        List<GpsInfo> fixes = Arrays.asList(fix("08:00", 22530000, 114040000, 1000),
                fix("08:30", 22536000, 114048000, 1100), fix("09:00", 22543100, 114057900, 900));
        RMTrack track = new RMTrack();
        track.setTrackID(TRACK_ID);
        PlayBackUtils player = new PlayBackUtils(activity, mapView);
        player.setOnUpdateTrackTimeListener(new OnUpdateTrackTimeListener() {
            @Override
            public void onUpdateTime(GpsInfo current, GpsInfo last) {
                // last is null when the current fix is the first one.
                updates.add(time(current) + " after " + (last == null ? "none" : time(last)));
                // Compared by identity with the list's third object, the one the player reports at
                // the end.
                if (current == fixes.get(2)) {
                    atEnd.countDown();
                }
            }

            @Override
            public void onSeekFinish() {
                updates.add("seek done");
            }
        });
        player.addTrack(track, "AB-1001", fixes);
        player.prepare(TRACK_ID, true);
        return player;
    }

    @Test
    public void positionAtAGivenTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextureMapView mapView = new TextureMapView(activity);
        PlayBackUtils player = newPlayer(activity, mapView);
        // 08:45 lies between the 08:30 and 09:00 fixes; the seek settles on 08:30, reports it with
        // 08:00 as the fix before it, and then signals that the seek is done.
        player.seekTrack(secondsOfDay("08:45"), true);
        assertEquals(Arrays.asList("08:30 after 08:00", "seek done"), updates);
        // The map moves through the main looper, so it is idled before the camera target is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.536, mapView.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(114.048, mapView.getMap().getMapStatus().target.longitude, 1e-9);
        // 10 km driven by 08:30; the odometer going back later counts nothing.
        assertEquals(10.0, player.getCurrentMiles(), 1e-9);
        player.seekTrack(secondsOfDay("10:00"), true);
        // At 10:00 the odometer has dropped to 900, so nothing is added and the total stays at
        // 10.0.
        assertEquals(10.0, player.getCurrentMiles(), 1e-9);
        // Before the first fix is the first fix.
        updates.clear();
        // A time before the first fix settles on the first fix, with no fix before it and no
        // miles.
        player.seekTrack(secondsOfDay("07:00"), true);
        assertEquals(Arrays.asList("08:00 after none", "seek done"), updates);
        assertEquals(0.0, player.getCurrentMiles(), 1e-9);
        player.stop(TRACK_ID);
    }

    @Test
    public void playsFixByFixToTheEnd() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayBackUtils player = newPlayer(activity, new TextureMapView(activity));
        player.play(0);
        // Playing twenty times faster, the remaining fixes arrive well within the five-second
        // wait.
        player.setSpeed(TRACK_ID, 20, false);
        assertTrue(atEnd.await(5, TimeUnit.SECONDS));
        // The short sleep would catch any update arriving after the last fix.
        Thread.sleep(100);
        // Playback from 0 reports only the moves onto later fixes, never the starting fix by
        // itself.
        assertEquals(Arrays.asList("08:30 after 08:00", "09:00 after 08:30"), updates);
        player.stop(TRACK_ID);
    }

    private static GpsInfo fix(String time, int lat, int lng, int miles) {
        GpsInfo info = new GpsInfo();
        // Local wall time turned into epoch seconds and narrowed to int for GpsInfo.
        info.setGpsTime((int) LocalDateTime.parse("2026-12-01T" + time).atZone(ZoneId.systemDefault()).toEpochSecond());
        info.setGpsLat(lat);
        info.setGpsLong(lng);
        info.setMiles(miles);
        return info;
    }

    /**
     * Turns epoch seconds back into local time of day, using the zone offset in force at that
     * instant, which reverses fix.
     */
    private static String time(GpsInfo info) {
        return LocalDateTime.ofEpochSecond(info.getGpsTime(), 0,
                ZoneId.systemDefault().getRules().getOffset(java.time.Instant.ofEpochSecond(info.getGpsTime())))
                .toLocalTime().toString();
    }

    private static int secondsOfDay(String time) {
        // Seconds since midnight, the form seekTrack takes, e.g. 08:45 is 31500.
        return java.time.LocalTime.parse(time).toSecondOfDay();
    }
}
