package com.melbetra.forest.register.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring around the camera preview: the arc covers currentValue / maxValue of the circle.
 */
public class CircleProgressView extends View {

    private static final float STROKE_DP = 4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mMaxValue;
    private int mCurrentValue;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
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
        if (mMaxValue <= 0 || mCurrentValue <= 0) {
            return;
        }
        float half = mPaint.getStrokeWidth() / 2;
        mBounds.set(half, half, getWidth() - half, getHeight() - half);
        float sweep = 360f * Math.min(mCurrentValue, mMaxValue) / mMaxValue;
        canvas.drawArc(mBounds, -90f, sweep, false, mPaint);
    }
}
