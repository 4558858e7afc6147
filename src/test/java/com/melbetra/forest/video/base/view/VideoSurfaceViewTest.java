/*
 * Puts a VideoSurfaceView into a Robolectric activity and records, in order, every listener call
 * as a string in one list. The first test moves the view on and off screen while swapping its
 * listener and channel; the second feeds it synthetic down/up pairs and reads whether the focus or
 * the double-tap listener answered.
 */
package com.melbetra.forest.video.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A video surface reports once per life on screen that it can take its channel's video (the live
 * view counts these reports before it opens the streams), and turns taps into focus and double
 * taps into a layout switch.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSurfaceViewTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void reportsOncePerLifeOnScreenWithItsChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The frame is the content view, so adding the surface attaches it to a window, and the
        // report comes only then.
        activity.setContentView(frame);
        VideoSurfaceView surface = new VideoSurfaceView(activity);
        surface.setChannel(2);
        surface.setOnSurfaceViewListener((channel, holder) -> events.add("ready " + channel));
        assertEquals(0, events.size());
        frame.addView(surface);
        // Swapping the listener while on screen raises no new report; after removal and re-adding,
        // the report goes to whichever listener is set then, with the channel set then (3).
        surface.setOnSurfaceViewListener((channel, holder) -> events.add("ready again " + channel));
        frame.removeView(surface);
        surface.setChannel(3);
        frame.addView(surface);
        assertEquals(Arrays.asList("ready 2", "ready again 3"), events);
    }

    @Test
    public void tapFocusesAndDoubleTapSwitches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSurfaceView surface = new VideoSurfaceView(activity);
        surface.setChannel(1);
        surface.setVideoFrameFocusListener(channel -> events.add("focus " + channel));
        surface.setVideoFrameDoubleTapListener(channel -> events.add("switch " + channel));
        long t = SystemClock.uptimeMillis();
        tap(surface, t);
        // 100 ms after the first tap, the second counts as a double tap: it calls only the
        // double-tap listener, not focus again.
        tap(surface, t + 100);
        assertEquals(Arrays.asList("focus 1", "switch 1"), events);
        // Without a double-tap listener (a single view that may not switch) both taps focus.
        events.clear();
        surface.setVideoFrameDoubleTapListener(null);
        // Starts 1000 ms later so these taps cannot pair with the earlier ones.
        tap(surface, t + 1000);
        tap(surface, t + 1100);
        assertEquals(Arrays.asList("focus 1", "focus 1"), events);
    }

    /**
     * A tap is a down and an up 30 ms apart at the same point, with no move between them.
     */
    private static void tap(View view, long t) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
