/*
 * Shared gestures and lookups for the video tests. These cover finding an online car in the main
 * screen's list and tapping it, setting the playback month through its picker dialog, tapping a
 * calendar day by position, and finding a view in any window, pop-ups included. Each gesture is
 * sent as touch events or as the listener call a user's action would make, so the app's own code
 * handles it. Each helper then runs the app for a moment, so the effects have landed before the
 * caller's next step.
 */
package com.melbetra.forest.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;
import com.symetia.calendar.view.CalendarView;

import java.util.Calendar;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.platform.PushPlatform;

/** Test helper for the video screens: finding a car on the main screen and views in pop-up windows. */
final class VideoScreens {
    private VideoScreens() {
    }

    /** Taps the car in the main screen's side tree once the live feed has it online on the map. */
    static void tapCar(Activity main, String plate) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.car_listView)).getRefreshableView();
        // One-element arrays let the polling lambda record the row and the last push time, which
        // plain locals would not allow.
        int[] row = {-1};
        long[] pushed = {0};
        assertTrue(plate + " not online", AppRun.until(() -> {
            // While polling, asks PushPlatform to push at most once every two seconds instead of
            // waiting for its feed.
            if (System.currentTimeMillis() - pushed[0] > 2000) {
                PushPlatform.pushNow();
                pushed[0] = System.currentTimeMillis();
            }
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Node node = (Node) list.getAdapter().getItem(i);
                // A row counts only if it is online and has a non-zero position, which is the
                // state in which the car is on the map.
                if (node != null && plate.equals(node.getName()) && node.getOnline() != 0
                        && node.getPoint() != null && node.getPoint().latitude != 0) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        }, 20_000));
        // The row index serves as both position and id, and no row view is passed.
        list.performItemClick(null, row[0], row[0]);
        AppRun.run(100);
    }

    /** Turns the playback tab's month picker to year and month and confirms, as a user does. */
    static void pickMonth(Activity main, int year, int month) {
        main.findViewById(R.id.btn_playback_current_date).performClick();
        // The picker is the newest dialog, the one opened by the date button click.
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(picker.findViewById(R.id.np_year), year);
        turn(picker.findViewById(R.id.np_month), month);
        picker.findViewById(R.id.tv_picker_confirm).performClick();
        AppRun.run(100);
    }

    /** A user turning a wheel of a picker to value. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify the listener, so the listener is read from the
        // private field and called the way a user's scroll would call it.
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(wheel, "mOnValueChangeListener");
        listener.onValueChange(wheel, old, value);
    }

    /** A finger's tap on a day of the calendar's month (a week a row under the weekday row). */
    static void tapDay(CalendarView calendar, int day) {
        Calendar first = Calendar.getInstance();
        first.clear();
        // Calendar months start at 0 while the view's getMonth starts at 1.
        first.set(calendar.getYear(), calendar.getMonth() - 1, 1);
        // If the 1st falls on a Tuesday, DAY_OF_WEEK is 3, so the offset is 2 and day 10 lands in
        // cell 11.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float w = calendar.getWidth() / 7f, h = calendar.getHeight() / 7f;
        // The view is seven rows high, with the weekday row at row 0, so weeks start at row 1 and
        // the +0.5 centres the tap; for cell 11 on a view 700 by 700 this gives x 450 and y 250.
        tapAt(calendar, w * (cell % 7 + 0.5f), h * (cell / 7 + 1.5f));
    }

    /** A finger's tap at a point of the view (and the pause before the next, so that two make no double tap). */
    static void tapAt(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // The 400 ms pause keeps two taps in a row from counting as a double tap.
        AppRun.run(400);
    }

    /** The shown view with this id in any window (pop-ups included), the newest window first. */
    static View onScreen(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Searches from the newest window to the oldest, so a pop-up wins over the activity
        // beneath it; a hidden view with the same id in an older window is skipped.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            View found = root == null ? null : root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }
}
