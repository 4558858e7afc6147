package com.melbetra.forest.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapContent;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.back.view.RealPlaybackActivity;
import com.melbetra.forest.video.base.view.TextMoveLayout;
import com.melbetra.forest.video.base.view.XSeekBar;
import com.symetia.calendar.view.CalendarView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.webservice.PlatformWebService;

/**
 * Track playback, opened from the playback tab's calendar: a day's history track of AB-1001 (fixes
 * at 08:00, 08:30 and 09:00 on 2026-12-01, Zhang Min signed in from 08:15 to 08:45 in the fleet
 * data) plays on the map with its clock, speed, mileage and driver; pause, seek and speed.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackPlaybackTest {
    private static final long WAIT = 10_000;
    private ActivityController<RealPlaybackActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppRun.close();
        PlatformWebService.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the track shows the fix at that time, with its speed and driver. */
    private static void at(Activity back, String time, String speed, String driver) {
        assertTrue(text(back, R.id.tv_realback_time), AppRun.until(() -> text(back, R.id.tv_realback_time).equals(time), WAIT));
        assertEquals(speed, text(back, R.id.tv_realback_speed));
        assertEquals(driver, text(back, R.id.tv_realback_driver));
    }

    @Test
    public void playsADaysTrack() throws Exception {
        Activity main = AppRun.login("admin", "admin123");
        AppRun.tap(main.findViewById(R.id.rb_realback));
        VideoScreens.tapCar(main, "AB-1001");
        View loading = main.findViewById(com.test.lakemvspplus.redforest.R.id.progress_view);
        assertTrue(AppRun.until(() -> loading.getVisibility() == View.GONE, WAIT));
        VideoScreens.pickMonth(main, 2026, 12);
        CalendarView calendar = main.findViewById(R.id.calendar_view);
        View gps = main.findViewById(R.id.btn_palyback_gps);
        VideoScreens.tapDay(calendar, 1);
        assertTrue(AppRun.until(gps::isEnabled, WAIT));
        gps.performClick();
        controller = Robolectric.buildActivity(RealPlaybackActivity.class, AppRun.nextIntent(main)).setup();
        RealPlaybackActivity back = controller.get();
        String noDriver = back.getString(R.string.gpsback_no_driver);
        TextView clock = (TextView) ((TextMoveLayout) back.findViewById(R.id.realback_textmovelayout)).getChildAt(0);
        XSeekBar bar = back.findViewById(R.id.realback_seekBar);
        BaiduMap map = ((TextureMapView) back.findViewById(R.id.gps_mapview)).getMap();

        // The fixes play one a second: the route and the car on the map, the clock, the speed,
        // the mileage, and who was signed in.
        assertEquals("AB-1001", text(back, R.id.tv_realback_vehile));
        assertEquals(View.VISIBLE, back.findViewById(R.id.header_right_iv).getVisibility());
        at(back, "12-01 08:00:00", "35KM/H", noDriver);
        assertEquals("08:00:00", text(back, R.id.realback_start_time));
        assertEquals("09:00:00", text(back, R.id.realback_end_time));
        at(back, "12-01 08:30:00", "40KM/H", "Zhang Min");
        assertEquals(5000, bar.getProgress());
        AppRun.save(back, "track-playback");
        at(back, "12-01 09:00:00", "42KM/H", noDriver);
        assertEquals(10000, bar.getProgress());
        assertEquals("09:00:00 X1", clock.getText().toString());
        assertEquals("0.0km/0.0km", text(back, R.id.tv_realback_miles));
        List<Overlay> drawn = MapContent.overlays(map);
        assertEquals(3, ((Polyline) drawn.get(0)).getPoints().size());
        Marker car = (Marker) drawn.stream().filter(o -> o instanceof Marker).findFirst().get();
        assertEquals(22.5431, car.getPosition().latitude, 1e-9);

        // Paused, a drag to the middle of the bar shows 08:30 and stays there.
        back.findViewById(R.id.iv_realback_play).performClick();
        DayPlaybackTest.drag(bar, 0.5f);
        at(back, "12-01 08:30:00", "40KM/H", "Zhang Min");
        AppRun.run(1500);
        assertEquals("12-01 08:30:00", text(back, R.id.tv_realback_time));
        assertEquals(22.536, car.getPosition().latitude, 1e-9);

        // Four times as fast from the start: the two steps to the end take a quarter second each.
        DayPlaybackTest.drag(bar, 0);
        at(back, "12-01 08:00:00", "35KM/H", noDriver);
        AppRun.tap(back.findViewById(R.id.rb_speed_four));
        back.findViewById(R.id.iv_realback_play).performClick();
        assertTrue(AppRun.until(() -> text(back, R.id.tv_realback_time).equals("12-01 09:00:00"), 1500));
        assertEquals("09:00:00 X4", clock.getText().toString());

        // Back leaves the track.
        back.findViewById(R.id.header_back).performClick();
        assertTrue(AppRun.until(back::isFinishing, WAIT));
    }
}
