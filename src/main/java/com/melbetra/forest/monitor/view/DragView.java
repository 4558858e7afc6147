/*
 * Turns horizontal drags into a translation of the foreground child, clamped between 0 (closed)
 * and minus the background's width (open). onInterceptTouchEvent records where each gesture starts
 * and takes over only once a move is clearly horizontal. onTouchEvent then moves the foreground
 * and, on release, snaps it through openAnim or closeAnim. isOpened is shared by those steps and
 * the foreground tap handler.
 */
package com.melbetra.forest.monitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal row: the second child (foreground) slides left over the first child
 * (background, e.g. a delete button) and stays open when dragged past half of the background's
 * width. Taps on either child go to the DragStateListener.
 */
public class DragView extends FrameLayout {
    private static final int ANIM_TIME = 200;
    private View mBackgroundView;
    private View mForegroundView;
    private DragStateListener mDragStateListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Holds the foreground offset when the gesture began, so a drag on an open row continues from
     * minus the width instead of jumping back to 0.
     */
    private float mStartTranslation;
    private boolean isDragging;
    private boolean isOpened;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view needs at least two children, because with fewer getChildAt returns null and
        // setting the listener below throws. The later child is drawn on top, which is why it is
        // the one that slides.
        mBackgroundView = getChildAt(0);
        mForegroundView = getChildAt(1);
        mForegroundView.setOnClickListener(v -> {
            // A tap on an open row only closes it.
            if (isOpened) {
                closeAnim();
            } else if (mDragStateListener != null) {
                mDragStateListener.onForegroundViewClick(this, v);
            }
        });
        mBackgroundView.setOnClickListener(v -> {
            if (mDragStateListener != null) {
                mDragStateListener.onBackgroundViewClick(this, v);
            }
        });
    }

    public void setOnDragStateListener(DragStateListener listener) {
        mDragStateListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartTranslation = mForegroundView.getTranslationX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // With a slop of 8, a move of dx -20, dy 5 starts a drag, but dx -20, dy 30 does
                // not, so vertical scrolling stays with the parent.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    isDragging = true;
                    // Once the drag starts, the parent may no longer intercept, so a scrolling
                    // list cannot take the gesture back.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = mStartTranslation + event.getX() - mDownX;
                // The offset is clamped to [-width, 0]. With a 200 px background, a -250 drag
                // stops at -200, and a rightward drag from closed stays at 0.
                mForegroundView.setTranslationX(Math.max(-mBackgroundView.getWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                // Half-way rule: with a 200 px background, an offset of -120 opens (120 > 100) and
                // -80 closes.
                if (-mForegroundView.getTranslationX() > mBackgroundView.getWidth() / 2f) {
                    openAnim();
                } else {
                    closeAnim();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void openAnim() {
        mForegroundView.animate().translationX(-mBackgroundView.getWidth()).setDuration(ANIM_TIME).start();
        // isOpened is set at once, before the animation ends, and onOpened fires even if the row
        // was already open.
        isOpened = true;
        if (mDragStateListener != null) {
            mDragStateListener.onOpened(this);
        }
    }

    public void closeAnim() {
        mForegroundView.animate().translationX(0).setDuration(ANIM_TIME).start();
        // onClosed fires only on a real change from open to closed, so closing a row that is
        // already closed reports nothing.
        boolean wasOpened = isOpened;
        isOpened = false;
        if (wasOpened && mDragStateListener != null) {
            mDragStateListener.onClosed(this);
        }
    }

    public interface DragStateListener {
        void onOpened(DragView dragView);

        void onForegroundViewClick(DragView dragView, View view);

        void onBackgroundViewClick(DragView dragView, View view);

        void onClosed(DragView dragView);
    }

    /**
     * What a list of DragView rows reports: the row's position.
     */
    public interface OnDragListener {
        void onForegroundClick(int position);

        void onBackgroundClick(int position);
    }
}
