/*
 * A ViewPager adapter that shows one image page per URL. The constructor inflates every page and
 * starts its image load up front, so instantiateItem and destroyItem only attach and detach these
 * prebuilt views. In portrait each image is sized to the screen width with a height of three
 * quarters of that width. Taps on any image go to one optional listener.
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

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Holds the prebuilt page views; index i holds the view for strings[i].
     */
    private List<View> dataList;
    private String[] strings;
    private OnImageClickListener onImageClickListener;

    public ImagePagerAdapter(Activity activity, String[] strings) {
        dataList = new ArrayList<>();
        this.strings = strings;
        LayoutInflater inflater = activity.getLayoutInflater();
        for (String imageUrl : strings) {
            View view  = inflater.inflate(R.layout.item_pager_image, null, false);
            ImageView imageView = (ImageView) view.findViewById(com.simple.spiderman.R.id.image);
            GlideUtils.getInstance().loadImage(imageUrl, imageView);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Orientation is checked once, at construction. In landscape the layout's own size is
            // kept. In portrait a screen width of 1080 gives a height of 810.
            if (VideoUtils.isPortrait(activity)) {
                int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                params.width = screenWidth;
                params.height = (int)( screenWidth * 0.75);
                imageView.setLayoutParams(params);
            }
            // The listener is read at click time, so calling setOnImageClickListener after
            // construction still works.
            imageView.setOnClickListener(v -> {
                if (onImageClickListener != null) {
                    onImageClickListener.onClick();
                }
            });
            dataList.add(view);
        }
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    @Override
    public int getCount() {
        // Equals dataList's size, because one view is built per URL.
        return strings.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own view, as returned by instantiateItem.
        return view.equals(object);
    }

    /**
     * Adds the prebuilt view at index 0 and returns it as the page key. A view can only have one
     * parent, so this relies on destroyItem having removed it before.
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

    public interface OnImageClickListener {
        void onClick();
    }
}
