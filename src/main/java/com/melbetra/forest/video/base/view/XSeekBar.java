/*
 * Draws a day's recorded ranges as filled bars under a SeekBar's own track and thumb, and passes
 * the change callbacks on so listeners receive this XSeekBar. setTimeRange copies the ranges into
 * a private list and redraws. onDraw places each range's start and end seconds on the padded width
 * as fractions of a day. getMaxSeconds scans the same list.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.utils.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar over one day of playback: the recorded ranges (seconds of the day) are drawn on the
 * track, and its listener is told of changes with this bar.
 */
public class XSeekBar extends SeekBar {

    /**
     * Drawing maps seconds against this fixed span, not against the bar's max progress.
     */
    private static final int SECONDS_OF_DAY = 24 * 3600;

    /**
     * Holds its own copy, so later changes to the caller's list show only after the next
     * setTimeRange.
     */
    private final List<Timestamp> mTimeRange = new ArrayList<>();
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XSeekBar(Context context) {
        this(context, null);
    }

    public XSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRangePaint.setColor(ContextCompat.getColor(context, R.color.video_record_range));
        mRangePaint.setStyle(Paint.Style.FILL);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // Each callback is re-sent with this XSeekBar as the bar; a null listener clears the base
        // listener.
        super.setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(XSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(XSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(XSeekBar.this);
            }
        });
    }

    /**
     * The recorded ranges to draw, replacing the ones before.
     */
    public void setTimeRange(List<Timestamp> timeRange) {
        // Cleared first, so a null argument leaves no ranges to draw.
        mTimeRange.clear();
        if (timeRange != null) {
            mTimeRange.addAll(timeRange);
        }
        invalidate();
    }

    /**
     * The end of the last recorded range in seconds of the day, 0 without ranges.
     */
    public int getMaxSeconds() {
        // Starting at 0 makes an empty list return 0.
        int max = 0;
        for (Timestamp timestamp : mTimeRange) {
            max = Math.max(max, timestamp.getEndSeconds());
        }
        return max;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        // The band is 6 dp tall and centred on mid-height: with density 2 and height 40, top is 14
        // and bottom 26.
        float top = getHeight() / 2f - getResources().getDisplayMetrics().density * 3;
        float bottom = getHeight() / 2f + getResources().getDisplayMetrics().density * 3;
        for (Timestamp timestamp : mTimeRange) {
            // With left 20, width 1000 and a start of 43200 s, this gives 20 + 500 = 520.
            float start = left + width * (float) timestamp.getStartSeconds() / SECONDS_OF_DAY;
            float end = left + width * (float) timestamp.getEndSeconds() / SECONDS_OF_DAY;
            // The 1 px minimum keeps a zero-length range visible.
            canvas.drawRect(start, top, Math.max(end, start + 1), bottom, mRangePaint);
        }
        // The base bar is drawn last, so its track and thumb sit on top of the ranges.
        super.onDraw(canvas);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(XSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(XSeekBar seekBar);

        void onStopTrackingTouch(XSeekBar seekBar);
    }
}
