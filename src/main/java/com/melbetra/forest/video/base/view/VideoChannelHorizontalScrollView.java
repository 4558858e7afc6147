/*
 * Scrolls by whole boxes, using the box width and count set through setPagesScrollParms; until
 * both are positive, onScrollPages does nothing.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The strip of channel boxes; the arrows beside it scroll it by one page of whole boxes.
 */
public class VideoChannelHorizontalScrollView extends HorizontalScrollView {

    public static final int SCROLL_LEFT = 1;
    public static final int SCROLL_RIGHT = 2;

    private int mItemWidth;
    private int mItemCount;

    public VideoChannelHorizontalScrollView(Context context) {
        super(context);
    }

    public VideoChannelHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * itemWidth: the width of one channel box in pixels; count: the number of boxes.
     */
    public void setPagesScrollParms(int itemWidth, int count) {
        mItemWidth = itemWidth;
        mItemCount = count;
    }

    /**
     * 1 scrolls one page to the left, 2 one page to the right.
     */
    public void onScrollPages(int direction) {
        if (mItemWidth <= 0 || mItemCount <= 0) {
            return;
        }
        // Width 1000 with 300-pixel boxes holds 3 boxes, a page of 900; a view narrower than one
        // box still moves one box.
        int page = Math.max(1, getWidth() / mItemWidth) * mItemWidth;
        // With 10 boxes the end is 3000 - 1000 = 2000, so scrolling right from 1800 stops at 2000;
        // any direction other than SCROLL_LEFT scrolls right.
        int max = Math.max(0, mItemWidth * mItemCount - getWidth());
        int target = direction == SCROLL_LEFT ? getScrollX() - page : getScrollX() + page;
        smoothScrollTo(Math.max(0, Math.min(target, max)), 0);
    }
}
