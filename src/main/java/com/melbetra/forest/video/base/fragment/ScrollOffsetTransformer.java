/*
 * When a page sits exactly one position left or right of the current one, it is moved by a tiny
 * horizontal offset and the move is logged; other positions are unchanged.
 */
package com.melbetra.forest.video.base.fragment;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.symetia.rmmapdemo.utils.LogManager;

public class ScrollOffsetTransformer implements ViewPager.PageTransformer {

    public static final String TAG = "ScrollOffsetTransformer";

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position == -1 || position == 1){
            LogManager.e(TAG,"transformPage");
            // Example: position 1 gives a translation of -0.001 pixels, and position -1 gives
            // 0.001.
            page.setTranslationX(-0.001f * position);
        }
    }
}
