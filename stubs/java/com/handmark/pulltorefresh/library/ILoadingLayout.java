/*
 * Stand-in for the PullToRefresh library's ILoadingLayout (com.handmark.pulltorefresh.library),
 * not the real library: the labels a pull header or footer shows while pulled, past the release
 * point, and refreshing.
 */
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also sets images, typeface and last-updated text.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
