/*
 * Watches the activity window's visible height on every global layout pass. A shrink of more than
 * 200 px is reported as the keyboard showing, and a growth of more than 200 px as it hiding, each
 * with the pixel difference. The first layout pass only records the baseline height.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘显示/隐藏监听：根据 Activity 可见区域高度的变化判断键盘的弹出和收起，
 * 高度参数为键盘高度（像素）。
 */
public class SoftKeyBoardListener {

    /**
     * 可见高度变化超过该值才算键盘弹出或收起（像素）
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View mRootView;
    private int mRootViewVisibleHeight;
    /**
     * Set right after construction by setListener. Layout passes before that find it null and
     * report nothing, but still move the baseline.
     */
    private OnSoftKeyBoardChangeListener mListener;

    private SoftKeyBoardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            mRootView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.height();
            // 0 marks that no baseline has been recorded yet.
            if (mRootViewVisibleHeight == 0) {
                mRootViewVisibleHeight = visibleHeight;
                return;
            }
            if (mRootViewVisibleHeight == visibleHeight) {
                return;
            }
            // Changes of 200 px or less leave the baseline unchanged, so the next pass compares
            // against the older height. For example, 1800 → 1000 reports keyBoardShow(800).
            if (mRootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                if (mListener != null) {
                    mListener.keyBoardShow(mRootViewVisibleHeight - visibleHeight);
                }
                mRootViewVisibleHeight = visibleHeight;
            } else if (visibleHeight - mRootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                if (mListener != null) {
                    mListener.keyBoardHide(visibleHeight - mRootViewVisibleHeight);
                }
                mRootViewVisibleHeight = visibleHeight;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The listener stays attached to the decor view's tree observer, and no reference to the
        // new instance is kept here.
        new SoftKeyBoardListener(activity).mListener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
