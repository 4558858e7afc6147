package com.melbetra.forest.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.back.view.RealPlaybackActivity;
import com.melbetra.forest.video.base.view.TextMoveLayout;
import com.melbetra.forest.video.base.view.XSeekBar;
import com.symetia.calendar.view.CalendarView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.DeviceRelay;
import standin.webservice.PlatformWebService;

/**
 * Playback of a day, opened from the playback tab's calendar: the day's recordings on the time
 * bar, play and pause, speed, seek, sound and snapshot, as the car's device (the stand-in) plays
 * them back.
 */
@RunWith(RobolectricTestRunner.class)
public class DayPlaybackTest {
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

    /** A finger's drag of the seek bar's thumb to a fraction of its track. */
    static void drag(XSeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        MotionEvent[] events = {
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0),
                MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0)};
        for (MotionEvent e : events) {
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        AppRun.run(100);
    }

    /** The view of the track screen within the playback screen, once shown. */
    private static View track(RealPlaybackActivity back) {
        Fragment track = back.getSupportFragmentManager().findFragmentByTag("track_tag");
        return track == null || track.getView() == null || !track.getView().isShown() ? null : track.getView();
    }

    /** Waits until the car's device plays back as described (see DeviceRelay.playbacks). */
    private static void device(String pattern) {
        assertTrue("playback " + DeviceRelay.playbacks("10001"), AppRun.until(() -> {
            List<String> playbacks = DeviceRelay.playbacks("10001");
            return playbacks.size() == 1 && playbacks.get(0).matches(pattern);
        }, WAIT));
    }

    @Test
    public void playsADay() throws Exception {
        Activity main = AppRun.login("admin", "admin123");
        AppRun.tap(main.findViewById(R.id.rb_realback));
        VideoScreens.tapCar(main, "AB-1001");
        View loading = main.findViewById(com.test.lakemvspplus.redforest.R.id.progress_view);
        assertTrue(AppRun.until(() -> loading.getVisibility() == View.GONE, 10_000));
        VideoScreens.pickMonth(main, 2026, 12);
        CalendarView calendar = main.findViewById(R.id.calendar_view);
        View play = main.findViewById(R.id.btn_palyback_video);
        VideoScreens.tapDay(calendar, 1);
        assertTrue(AppRun.until(play::isEnabled, 10_000));
        play.performClick();
        controller = Robolectric.buildActivity(RealPlaybackActivity.class, AppRun.nextIntent(main)).setup();
        RealPlaybackActivity back = controller.get();

        // The day's recordings (08:00-09:30, 14:00-15:00) on the time bar; all channels play
        // from the first, the first channel is heard, and the clock runs.
        XSeekBar bar = back.findViewById(R.id.realback_seekBar);
        TextView clock = (TextView) ((TextMoveLayout) back.findViewById(R.id.realback_textmovelayout)).getChildAt(0);
        assertEquals(15 * 3600, bar.getMaxSeconds());
        device("channels 1111 speed 1 at 20261201080\\d{3} sound ch0");
        assertTrue(AppRun.until(() -> clock.getText().toString().matches("08:00:0[1-9] X1"), WAIT));
        AppRun.save(back, "day-playback");

        // Pause holds the clock, also when the user leaves the screen and comes back (the sound
        // comes back too), and when the user looks at the day's track and comes back to the video.
        back.findViewById(R.id.back_video).performClick();
        device("channels 1111 speed 1 paused at \\d+ sound ch0");
        controller.pause().stop();
        controller.restart().start().resume();
        AppRun.run(1500);
        device("channels 1111 speed 1 paused at \\d+ sound ch0");
        back.findViewById(R.id.realback_map).performClick();
        assertTrue(AppRun.until(() -> track(back) != null && ((TextView) track(back).findViewById(R.id.tv_realback_time))
                .getText().toString().startsWith("12-01 0"), WAIT));
        track(back).findViewById(R.id.header_right_iv).performClick();
        AppRun.run(1500);
        device("channels 1111 speed 1 paused at \\d+ sound ch0");
        back.findViewById(R.id.back_video).performClick();
        device("channels 1111 speed 1 at \\d+ sound ch0");

        // Faster, then slower twice.
        back.findViewById(R.id.backvideo_fast).performClick();
        device("channels 1111 speed 2 at \\d+ sound ch0");
        assertTrue(clock.getText().toString().endsWith(" X2"));
        back.findViewById(R.id.backvideo_slow).performClick();
        back.findViewById(R.id.backvideo_slow).performClick();
        device("channels 1111 speed 1/2 at \\d+ sound ch0");
        assertTrue(clock.getText().toString().endsWith(" X1/2"));

        // Dragging the time bar to half past two seeks there.
        drag(bar, 14.5f * 3600 / 86400);
        device("channels 1111 speed 1/2 at 2026120114[23]\\d{3} sound ch0");
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("14:[23]\\d:\\d\\d X1/2"));

        // A tap on the third channel's picture moves the sound there.
        AppRun.tap(back.findViewById(R.id.video_img_ch3));
        device("channels 1111 speed 1/2 at \\d+ sound ch2");

        // Snapshot: once storage is allowed, a picture of each channel is saved and shown.
        back.findViewById(R.id.snapshot).performClick();
        assertEquals(2, shadowOf(back).getLastRequestedPermission().requestCode);
        shadowOf(back.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        back.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppRun.until(() -> VideoScreens.onScreen(R.id.lay_capture_pictures) != null, WAIT));
        assertEquals(4, ((ViewGroup) VideoScreens.onScreen(R.id.lay_capture_pictures)).getChildCount());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MVSP2.1/playback/snapshot/AB-1001").listFiles();
        assertEquals(4, saved == null ? 0 : saved.length);
        VideoScreens.onScreen(R.id.tv_capture_close).performClick();

        // Back: the playback stops and the screen closes.
        back.findViewById(R.id.header_back_iv).performClick();
        assertTrue(AppRun.until(() -> DeviceRelay.playbacks("10001").isEmpty() && back.isFinishing(), WAIT));
    }
}
