/*
 * Draws two arcs on the same inset oval each frame: a full grey ring, then a sweep in proportion
 * to current over max, starting at the top. Either setter triggers a redraw.
 */
package com.melbetra.forest.register.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring drawn around the camera preview: a grey circle with the done part, current out of
 * max, drawn over it clockwise from the top.
 */
public class CircleProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMaxValue = 100;
    private int mCurrentValue;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Six density-independent pixels, converted to pixels for this screen.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(int currentValue) {
        mCurrentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring's outer edge stays inside the padding
        // instead of being clipped.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        // A max of 0 or less draws only the grey ring, which avoids a division by zero.
        if (mMaxValue > 0) {
            mPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
            // A start angle of -90 is twelve o'clock, and current is capped at max. Writing 360f
            // keeps the math in float, so 30 of 120 sweeps 90 degrees.
            canvas.drawArc(mOval, -90, 360f * Math.min(mCurrentValue, mMaxValue) / mMaxValue, false, mPaint);
        }
    }
}
