/*
 * Pages a fixed list of ImageViews in a ViewPager. Each page object is the ImageView itself, so
 * isViewFromObject compares by identity. Positions are taken modulo the list size: with three
 * images, position 4 maps to image 1.
 */
package com.melbetra.forest.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;

public class SlipViewPageAdapter extends PagerAdapter {

    private static final String TAG = SlipViewPageAdapter.class.getSimpleName();

    private List<ImageView> mImageViews;

    public SlipViewPageAdapter(List<ImageView> mImageViews) {
        this.mImageViews = mImageViews;
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject( View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(mImageViews.get(position % mImageViews.size()));
    }

    @Override
    public Object instantiateItem( View container, int position) {
        try {
            ((ViewPager) container).addView(mImageViews.get(position % mImageViews.size()), 0);
        } catch (Exception e) {
            // A failure to add the view is only logged, and the view is still returned as the page
            // object.
            LogManager.e(TAG, "Exception is " + e.getMessage());
        }
        return mImageViews.get(position % mImageViews.size());
    }
}
