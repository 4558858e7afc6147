/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * not the real library: a vertical layout around a scrolling view. Dragging down while the view
 * is at its top (or up while at its bottom), as far as the mode allows, shows the header (footer)
 * label; letting go past the release point starts a refresh and calls the listener's
 * onPullDownToRefresh (onPullUpToRefresh). onRefreshComplete ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY and older alias names; only these four exist
     * here.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

    private final T mRefreshableView;
    final LoadingLayout mHeaderLayout;
    final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private final int mReleaseDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private float mDownY;
    private int mPulling = NONE;
    private boolean mPastRelease;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60dp compared with the raw drag; the library divides the drag by a friction
        // factor and compares it with the loading layout's size.
        mReleaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The scrolling view; the subclass also places the header and footer labels in it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view is scrolled to its top, so a drag down starts a pull. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view is scrolled to its end, so a drag up starts a pull. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Takes only the two-callback listener; the library also has an overload for the
     * single-callback OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setPullLabel(label);
                if (includeEnd) mFooterLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setRefreshingLabel(label);
                if (includeEnd) mFooterLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setReleaseLabel(label);
                if (includeEnd) mFooterLayout.setReleaseLabel(label);
            }
        };
    }

    /** Ends the refresh that a pull started: the header and footer empty again. */
    public final void onRefreshComplete() {
        // Resets whether or not a refresh is running; the library's onRefreshComplete does nothing
        // unless it is refreshing.
        mRefreshing = false;
        mPulling = NONE;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    mPulling = FROM_START;
                } else if (-dy > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    mPulling = FROM_END;
                }
                break;
            default:
                break;
        }
        return mPulling != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == NONE) {
                    return onInterceptTouchEvent(event);
                }
                float distance = mPulling == FROM_START ? event.getY() - mDownY : mDownY - event.getY();
                mPastRelease = distance >= mReleaseDistance;
                (mPulling == FROM_START ? mHeaderLayout : mFooterLayout).pulled(mPastRelease);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulled = mPulling;
                mPulling = NONE;
                if (pulled == NONE) {
                    return false;
                }
                if (mPastRelease && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh(pulled);
                } else {
                    onRefreshComplete();
                }
                mPastRelease = false;
                return true;
            default:
                return mPulling != NONE;
        }
    }

    private void startRefresh(int from) {
        // The listener is called at once; the library calls it after the header has scrolled into
        // place.
        mRefreshing = true;
        (from == FROM_START ? mHeaderLayout : mFooterLayout).refreshing();
        if (mOnRefreshListener2 == null) {
            return;
        }
        if (from == FROM_START) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
