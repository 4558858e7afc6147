/*
 * Hands its SurfaceHolder to OnSurfaceViewListener, turns gestures into focus and double-tap
 * callbacks, and narrows its measured size to a given aspect ratio. Setting the listener,
 * attaching and creating the surface can happen in any order, so each one calls reportSurface. The
 * isReported flag, cleared on detach and on surface destruction, limits the report to once per
 * surface life. setChannel should come first, since every callback carries mChannel.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.melbetra.forest.listener.OnSurfaceViewListener;
import com.symetia.decode.NativeSurfaceView;

/**
 * The surface one channel's video is drawn on. It reports once per surface life when it can take
 * video (its native point is set), a tap as a focus on its channel and a double tap as a layout
 * switch. Its shape follows the aspect ratio it is given, fitted into the space of its tile.
 */
public class VideoSurfaceView extends NativeSurfaceView {

    private int mChannel;
    /**
     * 0 means fill the measured space; VideoUtils.setChannelImgSize sets it.
     */
    private float mAspectRatio;
    private boolean isReported;
    private OnSurfaceViewListener mOnSurfaceViewListener;
    private OnVideoFrameDoubleTapListener mDoubleTapListener;
    private OnVideoFrameFocusListener mFocusListener;
    private final GestureDetector mGestureDetector;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Taking the down event makes the detector follow the gesture, so taps and double
                // taps are recognised.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // GestureDetector also calls this on the first tap of a double tap, so a double
                // tap sends a focus first.
                if (mFocusListener != null) {
                    mFocusListener.onVideoFrameFocusListener(mChannel);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Where double taps don't switch, the second tap is a tap like the first.
                if (mDoubleTapListener != null) {
                    mDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
                } else if (mFocusListener != null) {
                    mFocusListener.onVideoFrameFocusListener(mChannel);
                }
                return true;
            }
        });
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public void setOnSurfaceViewListener(OnSurfaceViewListener listener) {
        mOnSurfaceViewListener = listener;
        reportSurface();
    }

    public void setVideoFrameDoubleTapListener(OnVideoFrameDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void setVideoFrameFocusListener(OnVideoFrameFocusListener listener) {
        mFocusListener = listener;
    }

    /**
     * width / height of the picture, or 0 to fill the tile.
     */
    public void setAspectRatio(float aspectRatio) {
        // The same value causes no new layout.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportSurface();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isReported = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        reportSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        isReported = false;
    }

    private void reportSurface() {
        // Needs a listener and a non-zero native point; otherwise it waits for the next of the
        // three calls.
        if (isReported || mOnSurfaceViewListener == null || getNativePoint() == 0) {
            return;
        }
        isReported = true;
        mOnSurfaceViewListener.surfaceCreated(mChannel, getHolder());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets every event; the surface's own handling runs only when the detector
        // did not take it.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With no ratio, or nothing measured yet, the size the parent gave is kept.
        if (mAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        // Shrinks whichever side is too long: 800 by 600 at 16:9 gives 800 by 450, and 1000 by 600
        // at 4:3 gives 800 by 600.
        if (width > height * mAspectRatio) {
            width = Math.round(height * mAspectRatio);
        } else {
            height = Math.round(width / mAspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    public interface OnVideoFrameDoubleTapListener {
        void onVideoFrameDoubleTapListener(int channel);
    }

    public interface OnVideoFrameFocusListener {
        void onVideoFrameFocusListener(int channel);
    }
}
