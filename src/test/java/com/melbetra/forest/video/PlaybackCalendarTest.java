package com.melbetra.forest.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;
import com.symetia.calendar.view.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.webservice.PlatformWebService;

/**
 * The playback tab's month of a car: the days with recordings (from the device) and with GPS
 * (from the platform); another month or another car is queried again. Fleet data: AB-1001 records
 * on 2026-12-01 and 12-10 and has GPS on 12-01 and 12-14; CD-2001 has GPS on 12-14 only.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCalendarTest {
    private Button video;
    private Button gps;

    @After
    public void close() {
        AppRun.close();
        PlatformWebService.stop();
    }

    @Test
    public void monthMarksOfACar() throws Exception {
        Activity main = AppRun.login("admin", "admin123");
        AppRun.tap(main.findViewById(R.id.rb_realback));
        VideoScreens.tapCar(main, "AB-1001");
        CalendarView calendar = main.findViewById(R.id.calendar_view);
        video = main.findViewById(R.id.btn_palyback_video);
        gps = main.findViewById(R.id.btn_palyback_gps);
        View loading = main.findViewById(com.test.lakemvspplus.redforest.R.id.progress_view);
        assertTrue(AppRun.until(() -> loading.getVisibility() == View.GONE, 10_000));

        // The month picker: December 2026.
        VideoScreens.pickMonth(main, 2026, 12);
        assertEquals("12-2026", ((Button) main.findViewById(R.id.btn_playback_current_date)).getText().toString());
        VideoScreens.tapDay(calendar, 1);
        marks(true, true);
        AppRun.save(main, "playback-calendar");
        VideoScreens.tapDay(calendar, 10);
        marks(true, false);
        VideoScreens.tapDay(calendar, 14);
        marks(false, true);
        VideoScreens.tapDay(calendar, 2);
        marks(false, false);

        // A swipe to November queries it (nothing there), and back to December brings the marks again.
        VideoScreens.tapDay(calendar, 1);
        fling(calendar, 300);
        assertEquals(11, calendar.getMonth());
        marks(false, false);
        fling(calendar, -300);
        assertEquals(12, calendar.getMonth());
        marks(true, true);

        // Another car: its own month.
        VideoScreens.tapCar(main, "CD-2001");
        marks(false, false);
        VideoScreens.tapDay(calendar, 14);
        marks(false, true);
    }

    /** Waits until the play buttons say what the selected day has. */
    private void marks(boolean hasVideo, boolean hasGps) {
        assertTrue("video " + video.isEnabled() + " gps " + gps.isEnabled(),
                AppRun.until(() -> video.isEnabled() == hasVideo && gps.isEnabled() == hasGps, 10_000));
    }

    /** A finger's swipe across the calendar, dx > 0 to the right. */
    private static void fling(CalendarView calendar, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = calendar.getWidth() / 2f - dx / 2, y = calendar.getHeight() / 2f;
        MotionEvent[] events = {
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0),
                MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx, y, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0)};
        for (MotionEvent e : events) {
            calendar.dispatchTouchEvent(e);
            e.recycle();
        }
        AppRun.run(100);
    }
}
