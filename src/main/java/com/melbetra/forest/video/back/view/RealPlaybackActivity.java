/*
 * Hosts one playback fragment at a time, either track or video, in a single container. findViews
 * reads a ConnectedCarInfoEntity from the intent and calls addBackFragment. That method hides the
 * current fragment and rewrites the entity's start and end times into the form the chosen fragment
 * expects. It then reuses or creates that fragment and adds or shows it. The fragments report back
 * through OnHeaderListener, where the right action switches type and the left action leaves, and
 * through OnLoadListener, which toggles the progress overlay. An EventBus CloseStream event,
 * received only while the activity is resumed, also leaves.
 */
package com.melbetra.forest.video.back.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnHeaderListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.utils.DateUtils;
import com.test.lakemvspplus.redforest.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealPlaybackActivity extends BaseActivity implements
        OnLoadListener, OnHeaderListener {
    /**
     * Tags let the fragment manager return an existing fragment after the activity is recreated.
     */
    private static final String TRACK_TAG = "track_tag";
    private static final String VIDEO_TAG = "video_tag";
    private static final String TAG = "RealPlaybackActivity";
    @BindView(R.id.progress_view)
    public View mProgressView;
    /**
     * addBackFragment dereferences this without a check, so the intent must supply it before
     * findViews adds a fragment.
     */
    private ConnectedCarInfoEntity mCarInfoEntity;
    /**
     * 1 selects track playback and any other value selects video; stays 0, meaning video, if the
     * entity is absent.
     */
    private int mRealBackType;
    /**
     * The fragment currently shown; it is hidden before another is added or shown.
     */
    private BaseBackFragment mBaseBackFragment;
    private RealbackVideoFragment mRealbackVideoFragment;
    private RealbackTrackFragment mRealbackTrackFragment;

    private void initViews() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mCarInfoEntity = (ConnectedCarInfoEntity) mBundle
                    .getSerializable("ConnectedCarInfoEntity");
        }
        if (mCarInfoEntity != null) {
            mRealBackType = mCarInfoEntity.getPlaybackType();
        }
    }

    public void addBackFragment(int backType) {
        // Both times are read before either branch rewrites them on the shared entity.
        String start = mCarInfoEntity.getStartTime();
        String end = mCarInfoEntity.getEndTime();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mRealBackType = backType;

        if (mBaseBackFragment != null) {
            ft.hide(mBaseBackFragment);
        }
        String tag = "";
        // Whether the start time contains "-" decides if it is converted: the track branch
        // converts only strings without "-", and the video branch converts only strings with "-",
        // so a repeated switch to the same type leaves the times unchanged.
        if (1 == backType) {
            if (!start.contains("-")) {
                //格式化
                mCarInfoEntity.setStartTime(DateUtils.formatDateTime(start));
                mCarInfoEntity.setEndTime(DateUtils.formatDateTime(end));
            }
            // Lookup order is the cached field, then the manager by tag, then a new instance built
            // from the current entity.
            if (mRealbackTrackFragment == null) {
                mRealbackTrackFragment = (RealbackTrackFragment) fm.findFragmentByTag(TRACK_TAG);
                if (mRealbackTrackFragment == null) {
                    mRealbackTrackFragment = RealbackTrackFragment
                            .getInstance(mCarInfoEntity);
                }
            }
            mBaseBackFragment = mRealbackTrackFragment;
            tag = TRACK_TAG;
        } else {
            if (start.contains("-")) {
                //格式化
                mCarInfoEntity
                        .setStartTime(DateUtils.formatDateTimeByhms(start));
                mCarInfoEntity.setEndTime(DateUtils.formatDateTimeByhms(end));
            }
            if (mRealbackVideoFragment == null) {
                // After a recreation the manager may already hold the video fragment under
                // VIDEO_TAG; reusing it avoids adding a second copy. The track fragment has the
                // same lookup.
                mRealbackVideoFragment = (RealbackVideoFragment) fm.findFragmentByTag(VIDEO_TAG);
                if (mRealbackVideoFragment == null) {
                    mRealbackVideoFragment = RealbackVideoFragment.newInstance(mCarInfoEntity);
                }
            }
            mBaseBackFragment = mRealbackVideoFragment;
            tag = VIDEO_TAG;
        }
        // Listeners are set on every switch, so a fragment recovered by tag after recreation also
        // reports to this activity.
        mBaseBackFragment.setOnHeaderListener(this);
        mBaseBackFragment.setOnLoadListener(this);
        // The first use adds the fragment under its tag; later uses only show it again, since it
        // was hidden rather than removed.
        if (!mBaseBackFragment.isAdded()) {
            ft.add(com.melbetra.forest.redforest.R.id.playback_container, mBaseBackFragment, tag);
        } else {
            ft.show(mBaseBackFragment);
        }
        // Commits even if state was already saved, accepting that this transaction may be lost on
        // restore.
        ft.commitAllowingStateLoss();

    }

    @Override
    public void showLoadDialog() {

        if (mProgressView == null) {
            return;
        }

        // The visibility check skips a redundant post; post applies the change on the view's UI
        // thread.
        if (mProgressView.getVisibility() == View.GONE) {
            mProgressView.post(() -> mProgressView.setVisibility(View.VISIBLE));

        }

    }

    @Override
    public void dismissLoadDialog() {

        if (mProgressView == null) {
            return;
        }

        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.post(() -> mProgressView.setVisibility(View.GONE));
        }

    }

    @Override
    public void onLeftListener(Object... obj) {
        backPreviousPage();
    }

    @Override
    public void onRightListener(Object... obj) {
        // obj[0] must be an Integer playback type; for example 1 switches to the track fragment.
        addBackFragment((Integer) obj[0]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backPreviousPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backPreviousPage() {
        // Only track playback leaves through onBackPressed; for other types this method only
        // recycles the video fragment.
        if (mRealBackType == 1) {
            //回放轨迹
            onBackPressed();
        }
        if (mRealbackVideoFragment != null) {
            mRealbackVideoFragment.recycle();
        }
    }

    /**
     * Delivered on the main thread, where onBackPressed has to run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeStreamFinish(MessageEvent.CloseStream event) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so CloseStream events posted while paused are not
        // received.
        registerEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterEventBus();
    }

    @Override
    public void findViews() {
        // initViews must run first, because it sets the entity and type that addBackFragment uses.
        initViews();
        addBackFragment(mRealBackType);
    }

    @Override
    public int bindLayout() {
        return com.melbetra.forest.redforest.R.layout.activity_realplayback;
    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
