/*
 * setProgress stores the clamped progress and the text. placeText then computes the label's
 * sideways shift, both at that moment and after each layout, because the widths it needs are known
 * only once layout has run.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The label that rides above a playback seek bar: it shows the text given with each progress and
 * moves to the progress' place along the bar (progress is on the bars' scale of 0..10000).
 */
public class TextMoveLayout extends FrameLayout {

    private static final int PROGRESS_MAX = 10000;

    private final TextView mTextView;
    private int mProgress;

    public TextMoveLayout(Context context) {
        this(context, null);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setProgress(int progress, String text) {
        // Values outside 0..10000 pin the label to one end.
        mProgress = Math.max(0, Math.min(progress, PROGRESS_MAX));
        mTextView.setText(text);
        placeText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeText();
    }

    private void placeText() {
        int room = getWidth() - mTextView.getWidth();
        // Moves the label only across the free width, so it never runs past the right edge. Width
        // 500, text 100 and progress 2500 give 400 * 2500 / 10000 = 100 pixels; no free width
        // keeps it at 0.
        mTextView.setTranslationX(room <= 0 ? 0 : (float) room * mProgress / PROGRESS_MAX);
    }
}
