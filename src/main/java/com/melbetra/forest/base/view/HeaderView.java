/*
 * Builds a reusable title bar by inflating a fixed layout into itself and filling the title, the
 * two side icons and the background color from XML attributes of the HeaderView styleable. Every
 * constructor funnels into initViews, which runs after the RelativeLayout constructor so
 * getContext() is ready. The four child views stay reachable as public fields, so a screen can
 * change the header after it is built.
 */
package com.melbetra.forest.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;

/**
 * @ClassName HeaderView
 * @Description 自定义头部标题view
 */
public class HeaderView extends RelativeLayout {

    /**
     * Assigned once in initViews from the inflated layout; screens may change these views directly
     * at runtime.
     */
    public RelativeLayout mHeaderView;
    public ImageView      mLeftImageView;
    public ImageView      mRightImageView;
    public TextView       mTitleText;

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    /**
     * With no attribute set, initViews still reads the styleable, so the header gets the fallback
     * values given there, such as a black background and both icons visible.
     */
    public HeaderView(Context context) {
        super(context);
        initViews(null);
    }

    private void initViews(AttributeSet attrs) {
        // Passing 0 for both default-style arguments means values come only from the XML
        // attributes and the theme, never from a default style.
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);

        // Inflating with this as the root attaches the layout's children to this header, and the
        // returned view is the header itself, so the lookups below search the new children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_header, this);
        mHeaderView = (RelativeLayout) view.findViewById(R.id.header_view);
        mLeftImageView = (ImageView) view.findViewById(R.id.header_left_iv);
        mTitleText = (TextView) view.findViewById(R.id.header_center_title);
        mRightImageView = (ImageView) view.findViewById(com.test.lakemvspplus.redforest.R.id.header_right_iv);
        if(a != null) {
            // indices into the HeaderView styleable attributes
            String title = a.getString(R.styleable.HeaderView_headerCenterTitle);
            // Missing image attributes give null, which clears the icon when it is set below.
            Drawable leftImage = a.getDrawable(R.styleable.HeaderView_headerLeftImage);
            Drawable rightImage = a.getDrawable(R.styleable.HeaderView_headerRightImage);
            // A header without headerColor gets a black background.
            int color = a.getColor(R.styleable.HeaderView_headerColor, Color.BLACK);
            boolean showLeft = a.getBoolean(R.styleable.HeaderView_headerLeftVisible, true);
            boolean showRight = a.getBoolean(R.styleable.HeaderView_headerRightVisible, true);

            // An absent title reads as null, which TextView shows as empty text.
            mTitleText.setText(title);
            mLeftImageView.setImageDrawable(leftImage);
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the title does
            // not move when an icon is hidden.
            mLeftImageView.setVisibility(showLeft ? VISIBLE : INVISIBLE);
            mRightImageView.setImageDrawable(rightImage);
            mRightImageView.setVisibility(showRight ? VISIBLE : INVISIBLE);
            mHeaderView.setBackgroundColor(color);

            // The TypedArray must be recycled once its values are read, and this happens only
            // after every attribute is applied.
            a.recycle();
        }

    }

}
