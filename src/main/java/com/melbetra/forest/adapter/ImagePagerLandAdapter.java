/*
 * A ViewPager adapter built like ImagePagerAdapter: every page is inflated and loaded up front,
 * and is only attached and detached afterwards. It uses the item_pager_image_land layout and does
 * no resizing. Tapping an image opens an ImageBrowseWindow over the whole URL array, starting at
 * that image's index and anchored on its page view.
 */
package com.melbetra.forest.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbetra.forest.activesafe.view.ImageBrowseWindow;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerLandAdapter extends PagerAdapter {

    private List<View> dataList;
    private String[] strings;


    public ImagePagerLandAdapter(Activity activity, String[] strings) {
        dataList = new ArrayList<>();
        this.strings = strings;
        LayoutInflater inflater = activity.getLayoutInflater();
        for (int i = 0; i < strings.length; i++) {
            // A final copy of the index for the click lambda to capture.
            final int position = i;
            View view  = inflater.inflate(R.layout.item_pager_image_land, null, false);
            ImageView imageView = (ImageView) view.findViewById(com.simple.spiderman.R.id.image);
            GlideUtils.getInstance().loadImage(strings[i], imageView);
            // Each tap creates a new ImageBrowseWindow.
            imageView.setOnClickListener(v -> {
                ImageBrowseWindow imageBrowseWindow = new ImageBrowseWindow(activity, position, strings);
                imageBrowseWindow.showPopupWindow(view);
            });
            dataList.add(view);
        }
    }


    @Override
    public int getCount() {
        // Equals dataList's size, because one view is built per URL.
        return strings.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Adds the prebuilt view at index 0 and returns the view itself as the key that
     * isViewFromObject compares.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(dataList.get(position), 0);
        return dataList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void startUpdate(View view) {

    }

    @Override
    public void finishUpdate(View view) {
        ((ViewPager) view).getCurrentItem();
    }

    /**
     * No page state is saved, and restoreState does nothing with what it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }
}
