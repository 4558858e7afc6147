/*
 * Restates the three ViewPager page-change methods as abstract overrides, so any implementer must
 * supply all three, covering scroll state, scroll offset and page selection.
 */
package com.melbetra.forest.listener;

import android.support.v4.view.ViewPager;

/**
 * 说明：视频实时界面滑动切换事件
 */
public interface OnPreviewPageChangeListener extends ViewPager.OnPageChangeListener {

    @Override
    void onPageScrollStateChanged(int state);

    @Override
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    void onPageSelected(int position);
}
