/*
 * Builds a CalendarView at 700 × 700 px, laid out so that touches fall on day cells, with
 * listeners that log day clicks, the selected day's video/GPS state and swipes into one list.
 * Tests drive it through jumpDate, the month buttons, mark maps and synthetic touches, then read
 * the selected date or the logged events. After each change, the last logged entry is the
 * calendar's report on the selected day.
 */
package com.symetia.calendar.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melbetra.forest.listener.OnSlideListener;
import com.symetia.calendar.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The playback month calendar: months, the selected day, its marks and swipes. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
    private final List<String> events = new ArrayList<>();

    private CalendarView newCalendar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendar = new CalendarView(activity);
        // 7 columns of 100 px, a weekday row and 6 week rows of 100 px.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        // Layout after measure gives the view its bounds; the tap coordinates below rely on the
        // resulting 100 px cells.
        calendar.layout(0, 0, 700, 700);
        calendar.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(Date date) {
                events.add("day " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
            }

            @Override
            public void OnLongPressClick(Date date) {
            }

            @Override
            public void onClickData(boolean hasVideo, boolean hasGps) {
                events.add("video " + hasVideo + " gps " + hasGps);
            }
        });
        calendar.setOnSlideListener(new OnSlideListener() {
            @Override
            public void onLeftSlideListener() {
                events.add("next month");
            }

            @Override
            public void onRigthSlideListener() {
                events.add("previous month");
            }
        });
        return calendar;
    }

    @Test
    public void monthsKeepTheSelectedDayInRange() {
        CalendarView calendar = newCalendar();
        // Months are 1-based here. One month back from 31 January keeps the 31st, because December
        // has 31 days.
        calendar.jumpDate(2024, 1, 31);
        calendar.clickLeftMonth();
        assertEquals("2023-12-31", calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        calendar.clickRightMonth();
        calendar.clickRightMonth();
        // Two months forward lands in February 2024, which has 29 days, so the 31st is clamped to
        // 29; the month is not zero-padded.
        assertEquals("2024-2-29", calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        assertEquals(28, calendar.getDaysOfMonth(2023, 2));
        assertEquals(29, calendar.getDaysOfMonth(2024, 2));
    }

    @Test
    public void marksAndTapsTellWhatTheSelectedDayHolds() {
        CalendarView calendar = newCalendar();
        calendar.jumpDate(2026, 12, 14);
        // Video on the 1st and 10th, GPS on the 1st and 14th, as the month queries give them.
        calendar.setVideoNormalRecordMap(marks(0b1000000001));
        calendar.setGpsMarkerMap(marks(0b10000000000001));
        assertEquals("video false gps true", events.get(events.size() - 1));
        events.clear();
        // 2026-12-01 is a Tuesday: the 10th is in the second week row, fifth column.
        tap(calendar, 450, 250);
        assertEquals(Collections.singletonList("day 2026-12-10"), events.subList(0, 1));
        assertEquals("video true gps false", events.get(events.size() - 1));
        // The tap also moves the selected day, and the report that follows it is for the 10th.
        assertEquals(10, calendar.getDay());
        // A new month drops the old month's marks.
        calendar.clickRightMonth();
        calendar.setGpsMarkerMap(marks(0));
        // The video map was not set again, yet video is false, so moving to January 2027 cleared
        // it.
        assertEquals("video false gps false", events.get(events.size() - 1));
    }

    @Test
    public void swipesAskForTheNextOrPreviousMonth() {
        CalendarView calendar = newCalendar();
        // Right to left asks for the next month, left to right for the previous one.
        swipe(calendar, 600, 100);
        swipe(calendar, 100, 600);
        assertEquals(java.util.Arrays.asList("next month", "previous month"), events);
    }

    /**
     * A set bit i means day i + 1 is marked true; unmarked days are absent from the map, not
     * false.
     */
    private static java.util.Map<Integer, Boolean> marks(int bits) {
        java.util.Map<Integer, Boolean> map = new java.util.HashMap<>();
        for (int i = 0; i < 31; i++) {
            if (((bits >> i) & 1) != 0) {
                map.put(i + 1, true);
            }
        }
        return map;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Five moves in equal steps 10 ms apart along y 350, then the up at the target 60 ms after the
     * down; 600 to 100 passes through 500, 400, 300, 200 and 100.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 350, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 350, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 350, 0));
    }
}
