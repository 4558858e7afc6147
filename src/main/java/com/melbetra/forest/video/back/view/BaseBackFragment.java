/*
 * Abstract base for playback fragments. On attach it takes the PlayBackUtils singleton, and it
 * keeps the host when that host is a RealPlaybackActivity. It calls registerEventBus in onCreate
 * and unRegisterEventBus in onDestroy. Progress display runs through EventBus:
 * setTimestampAndProgress formats seconds and speed into a label and posts a ProgressEvent, and
 * updateProgress receives it on the main thread to move the seek bar and its floating label.
 * Subclasses supply recycle, getCurrentSpeed and seekDone.
 */
package com.melbetra.forest.video.back.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnHeaderListener;
import com.melbetra.forest.video.base.utils.PlayBackUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.TextMoveLayout;
import com.melbetra.forest.video.base.view.XSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseBackFragment extends BaseFragment {

    private static final String TAG = "BaseBackFragment";

    protected PlayBackUtils mPlayBackUtils;

    public XSeekBar mXSeekBar;

    public TextMoveLayout mTextMoveLayout;

    protected RealPlaybackActivity mRealPlaybackActivity;

    protected OnHeaderListener mOnHeaderListener;

    public abstract void recycle();

    protected abstract String getCurrentSpeed();

    public void setOnHeaderListener(OnHeaderListener onHeaderListener) {
        mOnHeaderListener = onHeaderListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        // Injects this fragment's annotated view fields from the inflated root, so mXSeekBar and
        // mTextMoveLayout can only be non-null after this runs.
        ViewUtils.inject(this, view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPlayBackUtils = PlayBackUtils.getInstance();
        // With any other host, mRealPlaybackActivity stays null, so subclasses must check it
        // before use.
        if (context instanceof RealPlaybackActivity) {
            mRealPlaybackActivity = (RealPlaybackActivity) context;
        }
    }

    public abstract void seekDone(int progress, int max);

    /**
     * @param seconds         当前时间
     * @param progress        当前进度
     * @param currentPlaySpeed 当前回放速度
     */
    protected void setTimestampAndProgress(int seconds, int progress, String currentPlaySpeed) {

        // Bails out before formatting, so a fragment whose views are not bound posts no event at
        // all.
        if (mXSeekBar == null || mTextMoveLayout == null) {
            return;
        }
        String timestamp = VideoUtils.getSecond2Timestamp(seconds, ":");
        // The speed text is appended straight after the timestamp with no separator, so any
        // spacing must come from currentPlaySpeed itself.
        String moveTextStr = String.format("%s%s", timestamp, currentPlaySpeed);

        // EventBus delivers this to every registered ProgressEvent subscriber, not only to this
        // fragment.
        EventBus.getDefault().post(new MessageEvent.ProgressEvent(moveTextStr, progress));
    }

    /**
     * MAIN mode moves delivery to the UI thread, so the post may come from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProgress(MessageEvent.ProgressEvent event) {
        if (mXSeekBar == null || mTextMoveLayout == null) {
            return;
        }
        mXSeekBar.setProgress(event.getProgress());
        mTextMoveLayout.setProgress(event.getProgress(), event.getMoveTextStr());
    }
}
