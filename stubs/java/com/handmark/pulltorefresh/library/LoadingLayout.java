/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), not the real
 * library: the header or footer row of a pull. It stays empty (no height) until a pull starts, then
 * shows the pull, release or refreshing label.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows text only; the library's LoadingLayout also has an arrow or spinner image and a sub-header
 * line.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final TextView mLabel;
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading...";

    LoadingLayout(Context context) {
        super(context);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mLabel.setPadding(0, padding, 0, padding);
        mLabel.setVisibility(View.GONE);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the pull label, or the release label once the pull has gone past the release point. */
    void pulled(boolean pastRelease) {
        mLabel.setText(pastRelease ? mReleaseLabel : mPullLabel);
        mLabel.setVisibility(View.VISIBLE);
    }

    void refreshing() {
        mLabel.setText(mRefreshingLabel);
        mLabel.setVisibility(View.VISIBLE);
    }

    void reset() {
        mLabel.setVisibility(View.GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
