/*
 * Holds the shown year, month (1-12) and selected day, plus two per-day maps for the shown month,
 * and draws them on a grid of seven columns whose top row holds the weekday labels. Touches go to
 * a GestureDetector. A tap goes through dayAt and selectDay, which report the date and then the
 * selected day's video and GPS flags. A long press reports only the date, and a fling is passed to
 * OnSlideListener.onFling. Changing the month clears both maps, so callers must supply the new
 * month's maps afterwards, and each map setter reports the selected day's flags again.
 */
package com.symetia.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melbetra.forest.listener.OnSlideListener;
import com.melbetra.forest.redforest.R;
import com.symetia.calendar.listener.OnItemClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A month calendar: a row of weekday names (Sunday first) over six weeks of days. Days with
 * recorded video are filled, days with GPS positions get a dot, the selected day a ring. A tap
 * selects a day, a swipe to the left or right reports the next or the previous month. The
 * selected day keeps its number when the month changes (cut to the month's last day).
 */
public class CalendarView extends View {

    /**
     * Seven weekday columns; the height is split into ROWS + 1 rows because the label row comes
     * first.
     */
    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    /**
     * Labels are read by column index; a shorter array leaves the remaining columns blank, and
     * extra entries are ignored.
     */
    private String[] mWeekArr = {"S", "M", "T", "W", "T", "F", "S"};
    private int mYear;
    private int mMonth;
    /**
     * The day of the month; showMonth keeps it between 1 and the month's length.
     */
    private int mDay;
    /**
     * Keyed by day of the month; a missing key counts the same as false.
     */
    private final Map<Integer, Boolean> mGpsMarkerMap = new HashMap<>();
    private final Map<Integer, Boolean> mVideoRecordMap = new HashMap<>();
    private OnItemClickListener mOnItemClickListener;
    private OnSlideListener mOnSlideListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mVideoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0; the month is stored from 1, so every Calendar.set below
        // subtracts 1.
        mMonth = today.get(Calendar.MONTH) + 1;
        mDay = today.get(Calendar.DAY_OF_MONTH);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
        mVideoPaint.setColor(ContextCompat.getColor(context, R.color.calendar_video_day));
        mGpsPaint.setColor(ContextCompat.getColor(context, R.color.calendar_gps_day));
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.calendar_selected_day));
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(2 * density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // dayAt returns 0 for the label row and for blank cells, so those taps select
                // nothing but are still consumed.
                int day = dayAt(e.getX(), e.getY());
                if (day > 0) {
                    selectDay(day);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int day = dayAt(e.getX(), e.getY());
                if (day > 0 && mOnItemClickListener != null) {
                    mOnItemClickListener.OnLongPressClick(getDate(day));
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Direction handling and the return value are left to OnSlideListener.onFling.
                return OnSlideListener.onFling(e1, e2, mOnSlideListener);
            }
        });
    }

    public void setWeekArr(String[] weekArr) {
        // The array is kept as given, not copied; later changes to it show on the next draw.
        mWeekArr = weekArr;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /** Shows the month after the shown one. */
    public void clickRightMonth() {
        // December wraps to January of the next year: year Y, month 12 becomes Y + 1, month 1.
        showMonth(mMonth == 12 ? mYear + 1 : mYear, mMonth == 12 ? 1 : mMonth + 1);
    }

    /** Shows the month before the shown one. */
    public void clickLeftMonth() {
        // January wraps back to December of the previous year.
        showMonth(mMonth == 1 ? mYear - 1 : mYear, mMonth == 1 ? 12 : mMonth - 1);
    }

    /** Shows the month of year and month (1-12) with day selected. */
    public void jumpDate(int year, int month, int day) {
        // mDay is set before showMonth so it gets clamped to the new month. No listener is called
        // here.
        mDay = day;
        showMonth(year, month);
    }

    /**
     * The GPS days of the shown month (day of month to whether it has positions).
     */
    public void setGpsMarkerMap(Map<Integer, Boolean> gpsMarkerMap) {
        mGpsMarkerMap.clear();
        // Reports the flags after each map, so with two setters called in a row the first report
        // sees the other map still empty from the month change.
        mGpsMarkerMap.putAll(gpsMarkerMap);
        reportSelectedDay();
        invalidate();
    }

    /**
     * The days of the shown month with normal recordings.
     */
    public void setVideoNormalRecordMap(Map<Integer, Boolean> videoRecordMap) {
        mVideoRecordMap.clear();
        mVideoRecordMap.putAll(videoRecordMap);
        reportSelectedDay();
        invalidate();
    }

    /**
     * clear() drops the current time fields before set; getActualMaximum takes leap years into
     * account, giving 29 for February of a leap year.
     */
    public int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    private void showMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        // Clamping keeps the selection inside the month: day 31 moved to a 30-day month becomes
        // 30.
        mDay = Math.max(1, Math.min(mDay, getDaysOfMonth(year, month)));
        // The old keys belong to the previous month, so both maps are emptied; no listener report
        // is made until the new maps arrive.
        mGpsMarkerMap.clear();
        mVideoRecordMap.clear();
        invalidate();
    }

    private void selectDay(int day) {
        mDay = day;
        // OnItemClick is always sent before onClickData for the same tap.
        invalidate();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(getDate(day));
        }
        reportSelectedDay();
    }

    private void reportSelectedDay() {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClickData(isMarked(mVideoRecordMap, mDay), isMarked(mGpsMarkerMap, mDay));
        }
    }

    private static boolean isMarked(Map<Integer, Boolean> map, int day) {
        Boolean marked = map.get(day);
        return marked != null && marked;
    }

    /**
     * Because of clear(), the date is midnight local time of that day.
     */
    private Date getDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth - 1, day);
        return calendar.getTime();
    }

    /** Cells before the first day of the month (its weekday, Sunday 0). */
    private int getFirstCell() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth - 1, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting SUNDAY gives 0-6 empty
        // cells before day 1.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private float cellWidth() {
        return (float) getWidth() / COLUMNS;
    }

    private float cellHeight() {
        return (float) getHeight() / (ROWS + 1);
    }

    /** The day of the shown month under a point, 0 for none. */
    private int dayAt(float x, float y) {
        // Subtracting 1 drops the label row: any y inside the first row gives -1 and is rejected.
        int row = (int) (y / cellHeight()) - 1;
        int column = (int) (x / cellWidth());
        if (row < 0 || column < 0 || column >= COLUMNS) {
            return 0;
        }
        // If the month starts on Wednesday (firstCell 3), row 0 column 3 gives 0*7 + 3 - 3 + 1 =
        // 1, and column 0 gives -2.
        int day = row * COLUMNS + column - getFirstCell() + 1;
        // Cells before day 1 and after the month's last day map to 0.
        return day >= 1 && day <= getDaysOfMonth(mYear, mMonth) ? day : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the grid gets square cells: width 700 gives height 700 * 7 / 7 =
        // 700, so each cell is 100 by 100.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * (ROWS + 1) / COLUMNS;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base View handles the event only when the detector did not consume it.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        // Half of ascent plus descent (ascent is negative); subtracting it centres the glyphs
        // vertically on the given y.
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // 40% of the smaller side leaves a gap between circles in neighbouring cells.
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int column = 0; column < COLUMNS && column < mWeekArr.length; column++) {
            canvas.drawText(mWeekArr[column], cellWidth * (column + 0.5f), cellHeight / 2 - textOffset, mTextPaint);
        }
        int firstCell = getFirstCell();
        int days = getDaysOfMonth(mYear, mMonth);
        for (int day = 1; day <= days; day++) {
            // Cells run on from firstCell; cell / 7 is the week row, and the + 1.5 skips the label
            // row and centres in the cell.
            int cell = firstCell + day - 1;
            float cx = cellWidth * (cell % COLUMNS + 0.5f);
            float cy = cellHeight * (cell / COLUMNS + 1.5f);
            // Drawing order is fill, then ring, then dot, then the number, so the number stays on
            // top.
            if (isMarked(mVideoRecordMap, day)) {
                canvas.drawCircle(cx, cy, radius, mVideoPaint);
            }
            if (day == mDay) {
                canvas.drawCircle(cx, cy, radius, mSelectedPaint);
            }
            if (isMarked(mGpsMarkerMap, day)) {
                // A small dot (0.15 radius) sits below the centre at 0.7 radius.
                canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.15f, mGpsPaint);
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, mTextPaint);
        }
    }
}
