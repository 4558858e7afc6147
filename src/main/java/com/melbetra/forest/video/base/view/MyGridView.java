/*
 * Every touch passes through a GestureDetector before the grid handles it. A fling is handed to
 * OnSlideListener.onFling together with the listener set here, which may still be null. Measuring
 * always asks for the full height of all rows.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

import com.melbetra.forest.listener.OnSlideListener;

/**
 * A grid that shows all its rows (no scrolling of its own) and reports a horizontal swipe: a
 * swipe to the left as onLeftSlideListener, to the right as onRigthSlideListener.
 */
public class MyGridView extends GridView {

    private OnSlideListener mOnSlideListener;
    private final GestureDetector mGestureDetector;

    public MyGridView(Context context) {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return OnSlideListener.onFling(e1, e2, mOnSlideListener);
            }
        });
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children do, so a fling over an item that takes
        // touches is still caught; its result is ignored and the grid handles the event as usual.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can carry, lets the
        // grid grow as tall as all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
