/*
 * SurfaceView that takes every touch and feeds it to a GestureDetector. A double tap posts an
 * event on the default EventBus tagged with the channel set through setChannel. Every constructor
 * creates the detector in init. Scroll, fling and double tap are logged, and single tap and down
 * keep the base listener's default results.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.symetia.rmmapdemo.utils.LogManager;

import org.greenrobot.eventbus.EventBus;

public class XSurfaceView extends SurfaceView {

    private static final String TAG = XSurfaceView.class.getSimpleName();

    private GestureDetector mGestureDetector;

    /**
     * The channel carried in the double-tap event; it stays 0 until setChannel is called.
     */
    private int mChannel;

    public XSurfaceView(Context context) {
        super(context);
        init();
    }

    public XSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mGestureDetector = new GestureDetector(getContext(),new MySimpleOnGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        LogManager.d(TAG, "onTouchEvent(" + event + ")");

        mGestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so later MOVE and UP events keep arriving and
        // the detector can recognise a double tap. Returning false would deliver only DOWN.
        return true;
    }

    public void setChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener{


        @Override
        public boolean onDown(MotionEvent e) {
            // The base onDown returns false. onTouchEvent ignores the detector's result, so this
            // does not stop later events from reaching the detector.
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogManager.d(TAG, "onScroll(" + distanceX + "," + distanceY + ")");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogManager.d(TAG, "onFling()");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogManager.d(TAG, "onDoubleTap()");
            // 推送双击事件
            EventBus.getDefault().post(new MessageEvent.ActivesafeDoubleEvent(mChannel));
            return super.onDoubleTap(e);
        }
    }
}
