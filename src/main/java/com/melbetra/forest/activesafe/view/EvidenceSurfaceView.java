/*
 * Wraps an inflated layout holding an XSurfaceView, an overlay image and a progress text, and
 * hands them to callers that drive the video display. Every constructor runs init, which inflates
 * the layout and adds it as the only child, so the three fields are set before any other method is
 * called. hideImage and all the text methods go through post, so they may be called from a worker
 * thread and take effect on a later UI pass. setImage and showImage act at once on the calling
 * thread.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;

/**
 * 描述：证据管理SurfaceView
 */
public class EvidenceSurfaceView extends LinearLayout {

    private XSurfaceView mSurfaceView;
    private ImageView mSurfaceViewImage;
    private TextView mSurfaceViewTextProgress;

    public EvidenceSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public EvidenceSurfaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvidenceSurfaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Inflating with a null root drops the layout root's own layout_ attributes. addView then
        // gives the inflated view default LinearLayout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_evidence_surface_view,null);
        mSurfaceView = (XSurfaceView) view.findViewById(R.id.surfaceView);
        mSurfaceViewImage = (ImageView) view.findViewById(R.id.surfaceView_image);
        mSurfaceViewTextProgress = (TextView) view.findViewById(R.id.surfaceView_text_progress);
        addView(view);
    }

    public XSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void setImage(String url){
        GlideUtils.getInstance().loadImage(url,mSurfaceViewImage);
    }

    public void hideImage(){
        // Posting moves the visibility change onto the view's UI queue. It runs after any posts
        // already queued, so posted changes apply in call order.
        mSurfaceViewImage.post(() -> mSurfaceViewImage.setVisibility(GONE));
    }

    public void showImage(){
        // Unlike hideImage this is not posted. A hide that was posted earlier but has not yet run
        // will still run after this call and hide the image again.
        mSurfaceViewImage.setVisibility(VISIBLE);
    }



    public void setText(String text){
        mSurfaceViewTextProgress.post(() -> {
            mSurfaceViewTextProgress.setText(text);
        });
    }

    public void showText(){
        mSurfaceViewTextProgress.post(() -> mSurfaceViewTextProgress.setVisibility(VISIBLE));
    }

    public void hideText(){
        mSurfaceViewTextProgress.post(() -> mSurfaceViewTextProgress.setVisibility(GONE));
    }

    /**
     * Only makes the progress text visible. The text stays whatever setText last posted.
     */
    public void setTextLoading(){
        showText();
    }
}
