/*
 * Shows a full-screen, focusable popup holding a pager of images built from the given strings,
 * opened at a chosen index. The constructor stores the Activity, start position and strings. init
 * then inflates the layout and sizes the window to the display, and initViews attaches an
 * ImagePagerAdapter. The window registers itself as the adapter's image-click listener, so tapping
 * an image dismisses the popup. showPopupWindow toggles between showing centred over the parent's
 * window and dismissing.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.melbetra.forest.adapter.ImagePagerAdapter;
import com.melbetra.forest.base.view.HackyViewPager;
import com.melbetra.forest.redforest.R;

/**
 * 描述：图片浏览弹窗
 */
public class ImageBrowseWindow extends PopupWindow implements ImagePagerAdapter.OnImageClickListener {

    private Activity mContext;
    private View view;
    private int position;
    private String[] strings;

    public ImageBrowseWindow(Context context, int position, String[] strings) {
        this.mContext = (Activity) context;
        this.position = position;
        this.strings = strings;
        init();
    }


    private void init() {
        view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_image_browse, null);

        // 取得屏幕的宽度和高度
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int SCREEN_WIDTH = metrics.widthPixels;
        int SCREEN_HEIGHT = metrics.heightPixels;

        setContentView(view);// 设置弹出窗体的View
        setWidth(SCREEN_WIDTH);// 设置弹出窗体的宽
        setHeight(SCREEN_HEIGHT);// 设置弹出窗体的高
        setTouchable(true);// 设置弹出窗体可点击
        setOutsideTouchable(true); // 设置弹出窗体外部可点击
        setBackgroundDrawable(new BitmapDrawable());// 设置空背景
        // Being focusable lets the popup take key events such as back, so back closes the popup
        // rather than reaching the activity.
        setFocusable(true);
        setAnimationStyle(R.style.markPopWindow);// 设置弹出窗体动画效果
        update();

        initViews();
    }

    private void initViews() {
        HackyViewPager mPager = (HackyViewPager) view.findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(mContext, strings);
        mAdapter.setOnImageClickListener(this);
        mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(0);
        // Set after the adapter so the pager already has pages to move to.
        mPager.setCurrentItem(position);
    }


    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Called by the adapter when an image is tapped; the browser closes on any tap.
     */
    @Override
    public void onClick() {
        dismiss();
    }
}
