/*
 * Plays up to three evidence video channels next to a map of alarm locations. setData stores the
 * clip lists and locations, registers for EventBus events and starts setVideoInfo, which reads
 * each clip's metadata on an io thread to size the views and record durations. It then starts
 * channel 0 on the main thread. Each prepared callback starts the next channel until all are ready
 * and the play button is enabled. Progress events from the longest channel drive the seek bar and
 * time label, and reset everything at 98%. recycle must be called to release the players, pending
 * work and the EventBus registration.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.Player;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主动安全证据视频
 *
 */

public class EvidenceVideoAndMapView extends LinearLayout implements View.OnClickListener, Player.PreparedListener {

    private static final String TAG = EvidenceVideoAndMapView.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private View mContentView;
    private Button mBtnPlay;
    private EvidenceSurfaceView mEvidenceSurfaceView1, mEvidenceSurfaceView2, mEvidenceSurfaceView3;
    private EvidenceMapView mEvidenceMapView;
    private View mLayView;
    private SeekBar mSkbProgress;
    /**
     * Toggled by the play button; startPlayAll passes it to every channel as the play-or-pause
     * flag.
     */
    private boolean isPlay = false;
    /**
     * Filled in channel order by initSurfaceViews, so a channel number from a double-click event
     * is also its index here.
     */
    private List<EvidenceSurfaceView> mEvidenceSurfaceViews = new ArrayList<>();
    /**
     * Keys 0 to 2 hold each channel's normal size, taken from its first clip's aspect ratio. Key 3
     * holds the map's size. Written from the io thread and read on the main thread.
     */
    private Map<Integer, Point> mPointMap = new ConcurrentHashMap<>();
    //第一个视频集合
    private List<PathMap> mFirstVideo = new ArrayList<PathMap>();
    //第二个视频
    private List<PathMap> mSecondVideo = new ArrayList<PathMap>();
    //地图展示的数据
    private List<PathMap> mMapListLocation = new ArrayList<PathMap>();
    private TextView mTvTimeDuration;
    private MediaMetadataRetriever mRetriever;
    /**
     * Sized to the channel count once metadata is read. An entry is true once playUrl has been
     * issued for that channel, so later calls only pause or resume.
     */
    private boolean[] isPlayings;

    /**
     * Number of channels in use (0 to 3), counted up by initSurfaceViews. Several checks compare
     * it against the constants below.
     */
    private int VIDEO_CHANLE = 0;
    private final int VIDEO_CHANLE_0 = 0;
    private final int VIDEO_CHANLE_1 = 1;
    private final int VIDEO_CHANLE_2 = 2;
    /**
     * Not a video channel: it is the map's key in mPointMap and the channel passed for the map in
     * setVideoViewStatus.
     */
    private final int VIDEO_CHANLE_3 = 3;
    private PathMap mPathMapDetail;
    private boolean isTouchSeekBar = false;
    /**
     * Zero means not yet computed. It is filled lazily from getDuration on the first prepared
     * callback or progress event.
     */
    private long mVideoMaxDuration;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * One position shared by all channels; when all are paused it ends up holding the position of
     * the last channel paused.
     */
    private int mediaPlayerPosition;
    /**
     * Created with the view, so runnables posted from the io thread run on this view's thread.
     */
    private final Handler mSurfaceHandler = new Handler();
    private boolean isDoubleClickToEnlarge = false;
    /**
     * Counts prepared callbacks so channels can be started one after another; reset once it
     * reaches the channel count.
     */
    private int recordFinishNums = 0;
    private Player player1, player2, player3;
    /**
     * Holds the channels that reported a loading update and have not yet reported load finished.
     */
    private Map<Integer, Integer> updateingNumMap = new ConcurrentHashMap<>();
    /**
     * Channel with the longest total duration, set by getDuration; only its progress events are
     * handled. Stays 0 with a single channel.
     */
    private int mMaxChannel;
    private int mCountPlayFinishChannles = 0;
    private List<Integer> mDurationArrs;
    /**
     * Per channel, the durations of its first and second clip in that order, with 0 for a missing
     * or unreadable clip.
     */
    private Map<Integer, List<Integer>> mDurationMap;

    public EvidenceVideoAndMapView(Context context) {
        super(context);
        init(context);
    }


    public EvidenceVideoAndMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvidenceVideoAndMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The context must be an Activity, because setVideoViewSize casts it to one to read the screen
     * width.
     */
    private void init(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_evidence_video_and_map, null);
        //初始化findViews
        findViews();
        addView(mContentView);
    }

    private void findViews() {
        Button mIvFullscreen = (Button) mContentView.findViewById(R.id.btn_fullscreen);
        mBtnPlay = (Button) mContentView.findViewById(R.id.btn_play);

        mIvFullscreen.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);

        mEvidenceMapView = (EvidenceMapView) mContentView.findViewById(R.id.evidenceMapView);
        mEvidenceSurfaceView1 = (EvidenceSurfaceView) mContentView.findViewById(R.id.evidenceSurfaceView1);
        mEvidenceSurfaceView2 = (EvidenceSurfaceView) mContentView.findViewById(R.id.evidenceSurfaceView2);
        mEvidenceSurfaceView3 = (EvidenceSurfaceView) mContentView.findViewById(R.id.evidenceSurfaceView3);

        mLayView = mContentView.findViewById(R.id.relative_video_bottom);
        mSkbProgress = (SeekBar) mContentView.findViewById(R.id.skbProgress);
        mSkbProgress.setEnabled(false);
        mTvTimeDuration = (TextView) mContentView.findViewById(R.id.tv_time_duration);

        // Passing true only creates the three players; their media players are set up later by
        // initialize.
        initPlayer(true);
    }

    private void initPlayer(boolean isCreate) {
        player1 = new Player(mEvidenceSurfaceView1, mSkbProgress);
        player2 = new Player(mEvidenceSurfaceView2, mSkbProgress);
        player3 = new Player(mEvidenceSurfaceView3, mSkbProgress);

        // On reset, only players for channels in use get initMediaPlayer; channel 0 always does.
        if (isCreate) return;

        player1.initMediaPlayer();
        if (VIDEO_CHANLE > VIDEO_CHANLE_1) {
            player2.initMediaPlayer();
        }
        if (VIDEO_CHANLE > VIDEO_CHANLE_2) {
            player3.initMediaPlayer();
        }
    }

    /**
     * pathMapList must be non-null. Its entries are copied and appended to mMapListLocation, so
     * calling this again adds to the earlier locations.
     */
    public void setData(Activity activity, PathMap pathMapDetail, List<PathMap> pathMapList) {
        mActivity = activity;
        mPathMapDetail = pathMapDetail;
        if (pathMapDetail != null) {
            mFirstVideo = pathMapDetail.getList("videoArray/first", PathMap.class);
            mSecondVideo = pathMapDetail.getList("videoArray/second", PathMap.class);
        }

        for (int i = 0; i < pathMapList.size(); i++) {
            mMapListLocation.add(new PathMap(pathMapList.get(i)));
        }

        // Registration comes before doBuisness so double-click and progress events can reach this
        // view once playback starts.
        registerEventBus();

        doBuisness();
    }

    private void doBuisness() {
        setVideoInfo();
        getMapInfor();
        //设置seekBar的控制状态
        if (mSecondVideo != null) {
            mSkbProgress.setEnabled(false);
        }
    }

    private void testData() {
        PathMap testPathMap = new PathMap();
        testPathMap.put("mediaPath", "http://203.0.113.70:6006/vehicleAlarmData/20180405/31dfb2360e804bad88d0b549ba98bc25/" +
                "02_09_6403_0_31dfb2360e804bad88d0b549ba98bc25.mp4");
        PathMap testPathMap1 = new PathMap();
        testPathMap1.put("mediaPath", "http://203.0.113.70:6006/vehicleAlarmData/20180405/bdfdd759cb7c440f9fe5982e64c62ce7/" +
                "02_09_6403_0_bdfdd759cb7c440f9fe5982e64c62ce7.mp4");

        mFirstVideo.add(testPathMap);
        mFirstVideo.add(testPathMap1);
    }

    /**
     * Hides all views and clears per-channel state first, so only channels found in the first
     * video list are shown and counted.
     */
    private void setVideoInfo() {
        mEvidenceSurfaceView1.setVisibility(View.GONE);
        mEvidenceSurfaceView2.setVisibility(View.GONE);
        mEvidenceSurfaceView3.setVisibility(View.GONE);
        mDurationMap = new ConcurrentHashMap<>();
        VIDEO_CHANLE = 0;
        mEvidenceSurfaceViews.clear();
        mDurationArrs = new ArrayList<>();

        // Metadata reads may block on network paths, so initSurfaceViews runs on an io thread and
        // only the result is handled on the main thread.
        Disposable disposable = Observable.create(e -> {
                    initSurfaceViews();
                    LogManager.d(TAG, "setVideoInfo before");
                    e.onNext(0);
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((i) -> {
                    // VIDEO_CHANLE is final here, so the array has one flag per channel in use.
                    isPlayings = new boolean[VIDEO_CHANLE];
                    LogManager.d(TAG, "setVideoInfo after");

                    // With no channels there is nothing to play, and playChanel would reject every
                    // channel anyway.
                    if (isPlayings.length == 0) {
                        return;
                    }

                    // Only channel 0 is started here; the rest are chained from setPlayBtnStatus
                    // as each one reports prepared.
                    setVideoPlay(true);
                }, (e) -> LogManager.e("setVideoInfo", e.getLocalizedMessage()));

        mCompositeDisposable.add(disposable);
    }

    private void initSurfaceViews() {
        // Only the first video list decides how many channels exist: one per entry, up to three.
        if (mFirstVideo == null) return;

        if (!mFirstVideo.isEmpty()) {
            initSurfaceViews(VIDEO_CHANLE_0, mEvidenceSurfaceView1);
        }

        if (mFirstVideo.size() >= 2) {
            initSurfaceViews(VIDEO_CHANLE_1, mEvidenceSurfaceView2);
        }

        if (mFirstVideo.size() >= 3) {
            initSurfaceViews(VIDEO_CHANLE_2, mEvidenceSurfaceView3);
        }
    }

    /**
     * Runs on the io thread. Visibility is posted to the handler, while layout params are posted
     * to the view inside setVideoViewSize.
     */
    private void initSurfaceViews(int i, EvidenceSurfaceView mSurfaceView) {
        VIDEO_CHANLE++;
        mDurationArrs = new ArrayList<>();

        mSurfaceHandler.post(() -> mSurfaceView.setVisibility(View.VISIBLE));

        mSurfaceView.setTag(i);
        mSurfaceView.getSurfaceView().setChannel(i);
        // Two probes always add exactly one duration each before any later failure, so index 0 is
        // the first clip and index 1 is the second, as getDuration expects.
        setVideoViewSize(getMediaPath(mFirstVideo, i), mSurfaceView, i);
        setVideoViewSize(getMediaPath(mSecondVideo, i), mSurfaceView, i);
        mDurationMap.put(i, mDurationArrs);

        mEvidenceSurfaceViews.add(mSurfaceView);
    }

    private void getMapInfor() {
        setMapInfor();
    }

    private void setMapInfor() {
        mEvidenceMapView.setData(mMapListLocation, mPathMapDetail);
        mEvidenceMapView.setOnMapListener(() -> {
            // Records the map's current size once, before the first toggle, so there is a size to
            // restore.
            if (mPointMap.get(3) == null) {
                mPointMap.put(3, new Point(mEvidenceMapView.getWidth(), mEvidenceMapView.getHeight()));
            }
            // The flag flips on each map event, so the map is enlarged on every other event.
            isDoubleClickToEnlarge = !isDoubleClickToEnlarge;
            setVideoViewStatus(mEvidenceMapView, VIDEO_CHANLE_3);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void surfaceViewDoubleClick(MessageEvent.ActivesafeDoubleEvent event) {
        int channel = event.getChannel();
        // The event's channel must be below the number of shown channels, or get throws.
        setVideoViewStatus(mEvidenceSurfaceViews.get(channel), channel);
    }

    /**
     * When the view is still at its recorded normal size (or the map flag is set), every view
     * collapses to 0×0 and the chosen one is enlarged. Otherwise all views return to their
     * recorded sizes.
     */
    private void setVideoViewStatus(View view, int channel) {
        Point point = mPointMap.get(channel);
        if ((point != null && (view.getWidth() == point.x && view.getHeight() == point.y)) ||
                (channel == VIDEO_CHANLE_3 && isDoubleClickToEnlarge)) {
            setVideoViewSmallSize(mEvidenceSurfaceView1, false);
            setVideoViewSmallSize(mEvidenceSurfaceView2, false);
            setVideoViewSmallSize(mEvidenceSurfaceView3, false);
            setVideoViewSmallSize(mEvidenceMapView, false);

            // Layout has not run yet after the collapse, so getWidth and getHeight still give the
            // map's size from before it collapsed.
            mPointMap.put(3, new Point(mEvidenceMapView.getWidth(), mEvidenceMapView.getHeight()));

            setVideoViewSmallSize(view, true);
        } else {
            // Restores each channel to its normal size. The map is set back to MATCH_PARENT by the
            // View overload of setVideoViewSize.
            point = mPointMap.get(0);
            if (point != null) {
                setVideoViewSize(mEvidenceSurfaceView1, point.x, point.y);
            }
            point = mPointMap.get(1);
            if (point != null) {
                setVideoViewSize(mEvidenceSurfaceView2, point.x, point.y);
            }
            point = mPointMap.get(2);
            if (point != null) {
                setVideoViewSize(mEvidenceSurfaceView3, point.x, point.y);
            }
            point = mPointMap.get(3);
            if (point != null) {
                setVideoViewSize(mEvidenceMapView, point.x, point.y);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fullscreen:
                // Flips between portrait and landscape based on the current configuration;
                // mActivity comes from setData, so that must be called first.
                final boolean portrait = getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT;
                mActivity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.btn_play:
                // The icon shows the action a tap will take next: pause while playing, play while
                // paused.
                isPlay = !isPlay;
                mBtnPlay.setBackgroundResource(isPlay ? R.drawable.icon_pause : R.drawable.icon_play);
                startPlayAll(isPlay);
                break;
        }
    }

    /**
     * Appends one duration per call: the clip's duration, or 0 when the path is empty or reading
     * fails. Only a channel's first read clip sets the view size.
     */
    private void setVideoViewSize(String mediaPath, EvidenceSurfaceView view, int channel) {
        if (StringUtil.isEmpty(mediaPath)) {
            mDurationArrs.add(0);
            return;
        }

        // A single retriever is reused for every clip, including across channels.
        if (mRetriever == null) {
            mRetriever = new MediaMetadataRetriever();
        }
        try {
            int width, height;
            String duration;
            HashMap<String, String> headers = new HashMap<String, String>();
            // A NumberFormatException from a missing duration lands in the catch and records 0.
            mRetriever.setDataSource(mediaPath, headers);
            String widthStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            LogManager.e(TAG, "setVideoViewSize channel is " + channel + ", duration is " + duration);

            mDurationArrs.add(Integer.valueOf(duration));
            // The second entry only adds its duration; sizing is left to the first clip, and it is
            // skipped entirely when the first path was empty.
            if (mDurationArrs.size() == 2) return;

            width = Integer.valueOf(widthStr);
            height = Integer.valueOf(heightStr);
            // Example: a 1280×720 clip on a 1080-wide screen gives a ratio of about 1.778, a width
            // of 540 and a height of 303.
            float widthHeightRatio = 1.0f * width / height;
            int layWidth = (int) (MangroveUtils.getScreenWidth((Activity) mContext) / 2.0f);
            int layHeight = (int) (layWidth / widthHeightRatio);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = layWidth;
            params.height = layHeight;
            // Only the first size is kept per channel, since it is the normal size that
            // setVideoViewStatus restores to.
            if (mPointMap.get(channel) == null) {
                mPointMap.put(channel, new Point(layWidth, layHeight));
            }

            // This runs on the io thread, so the params are applied by posting to the view.
            view.post(() -> view.setLayoutParams(params));
        } catch (Exception ex) {
            mDurationArrs.add(0);
            LogManager.e(TAG, ex.getMessage());
        }
    }

    /**
     * Starts or pauses only channel 0. Other channels are started through setPlayBtnStatus.
     */
    public void setVideoPlay(boolean playFlg) {
        startPlayVideo(playFlg, VIDEO_CHANLE_0, player1);
    }

    /**
     * Channels 1 and 2 are only touched when that many are in use.
     */
    private void startPlayAll(boolean playFlg) {
        startPlayVideo(playFlg, VIDEO_CHANLE_0, player1);

        if (VIDEO_CHANLE > VIDEO_CHANLE_1) {
            startPlayVideo(playFlg, VIDEO_CHANLE_1, player2);
        }

        if (VIDEO_CHANLE > VIDEO_CHANLE_2) {
            startPlayVideo(playFlg, VIDEO_CHANLE_2, player3);
        }
    }

    private void startPlayVideo(boolean playFlg, int channel, Player player) {
        String mediaPath1 = getMediaPath(mFirstVideo, channel);
        String mediaPath2 = getMediaPath(mSecondVideo, channel);
        playChanel(player, mediaPath1, mediaPath2, playFlg, channel);
        LogManager.d(TAG, "startPlayVideo");
    }

    /**
     * list must be non-null. An out-of-range channel or a missing entry or mediaPath gives "",
     * which callers treat as no clip.
     */
    private String getMediaPath(List<PathMap> list, int channel) {
        if (channel > list.size() - 1) {
            return "";
        }

        if (list.size() == 0 || list.get(channel) == null || list.get(channel).get("mediaPath") == null) {
            return "";
        }

        return list.get(channel).getString("mediaPath");
    }

    /**
     * Surface views get the given size. Any other view (the map) is stretched to MATCH_PARENT.
     */
    private void setVideoViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (view instanceof EvidenceSurfaceView) {
            params.width = width;
            params.height = height;
        } else {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params);
    }

    private void setVideoViewSmallSize(View view, boolean enlarge) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (enlarge) {
            // The enlarged view takes the width of the bottom control bar.
            params.width = mLayView.getWidth();
            if (mPointMap.get(3) == null) {
                mPointMap.put(3, new Point(mEvidenceMapView.getWidth(), mEvidenceMapView.getHeight()));
            }

            if (view instanceof EvidenceSurfaceView) {
                int channel = (Integer) view.getTag();
                Point point = mPointMap.get(channel);
                if (point != null) {
                    // Keeps the channel's aspect ratio. Example: a bar 1080 wide and a point of
                    // 540×303 give a height of 1080×303/540 = 606.
                    params.height = (int) (1.0f * mLayView.getWidth() * point.y / point.x);
                }
            } else {
                Point point = mPointMap.get(0);
                Point pointMap = mPointMap.get(3);
                if (pointMap != null) {
                    params.width = LayoutParams.MATCH_PARENT;
                    params.height = LayoutParams.MATCH_PARENT;
                }
            }
        } else {
            // A 0×0 size hides the view without changing its visibility, so restoring its size
            // shows it again.
            params.width = 0;
            params.height = 0;
        }
        view.setLayoutParams(params);
    }

    /**
     * time comes first, giving "current/total".
     */
    private void refreshPlayTime(long duration, long time) {
        String d = DateUtils.longToString(duration, "mm:ss");
        String t = DateUtils.longToString(time, "mm:ss");
        mTvTimeDuration.setText(String.format("%s/%s", t, d));
    }

    /**
     * The first call for a channel hands both clip paths to the player and ignores playFlg. Later
     * calls pause, saving the position, or seek back to it and resume.
     */
    private void playChanel(Player player, String mediaPath, String mediaPath2, boolean playFlg, int channel) {
        // Also rejects channels beyond isPlayings, so this must not run before setVideoInfo has
        // created the array.
        if ((player == null) || channel > isPlayings.length - 1) return;
        player.setChannel(channel);
        player.setDuration((int) mVideoMaxDuration);
        if (isPlayings[channel]) {
            if (!playFlg) {
                mediaPlayerPosition = player.getCurrentPosition();
            } else {
                player.seekTo(mediaPlayerPosition);
            }
            player.play(playFlg);
        } else {
            isPlayings[channel] = true;
            player.playUrl(mediaPath, mediaPath2);
            // Prepared and progress callbacks from every player come back to this view.
            player.setPreparedListener(this);
        }
    }

    @Override
    public void onPreParedFinish(EvidenceSurfaceView sufaceView, int valum, int mTotalProgress1, int position) {
        // Durations are only known after setVideoInfo has read them, so the total is computed on
        // the first prepared callback and kept.
        if (mVideoMaxDuration == 0) {
            mVideoMaxDuration = getDuration();
            refreshPlayTime(mVideoMaxDuration, 0);
        }
        setPlayBtnStatus();
    }

    @Override
    public void onLoadFinish(int channel) {
        updateingNumMap.remove(channel);
    }

    @Override
    public void onLoadingUpdate(int channel) {
        updateingNumMap.put(channel, channel);
    }

    /**
     * Counts completions and restarts the count once every channel has completed.
     */
    @Override
    public void onCompletion(int position) {
        mCountPlayFinishChannles++;
        if (mCountPlayFinishChannles < VIDEO_CHANLE) return;
        mCountPlayFinishChannles = 0;
    }

    private void setEnable(boolean enable) {
        mBtnPlay.setEnabled(enable);
        mSkbProgress.setEnabled(enable);
    }

    /**
     * Example with three channels: channel 0 prepares (count 1), starting channel 1; channel 1
     * prepares (count 2), starting channel 2; channel 2 prepares (count 3), enabling controls.
     * With one channel, the first callback enables them.
     */
    private void setPlayBtnStatus() {
        recordFinishNums++;
        if (VIDEO_CHANLE == recordFinishNums) {
            setEnable(true);
            mBtnPlay.setBackgroundResource(R.drawable.icon_play);
            recordFinishNums = 0;
            return;
        }

        // Channel numbers equal the count, so count 1 maps to player2 and count 2 to player3.
        if ((recordFinishNums == 1)) {
            startPlayVideo(true, recordFinishNums, player2);
        } else {
            startPlayVideo(true, recordFinishNums, player3);
        }
    }

    /**
     * Clearing the disposables drops a pending metadata result, so a discarded view does not start
     * playback.
     */
    public void recycle() {
        isPlay = false;
        stopMediaPlayer();
        mCompositeDisposable.clear();
        unRegisterEventBus();
    }

    public void recycleMap() {
        mEvidenceMapView.recycleMap();
    }

    /**
     * Clearing the flags makes the next playChanel call issue playUrl again on fresh players,
     * which restarts the prepared chain through setPlayBtnStatus.
     */
    private void initialize() {
        mBtnPlay.setBackgroundResource(R.drawable.icon_play);
        isPlay = false;
        for (int i = 0; i < VIDEO_CHANLE; i++) {
            isPlayings[i] = false;
        }

        initPlayer(false);

        // Starts only channel 0 again with false; playChanel ignores the flag on a first start.
        setVideoPlay(false);
        mediaPlayerPosition = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeekBarChangeListener(MessageEvent.SeekerProMsg msg) {
        // Only the longest channel drives the bar, so shorter channels finishing early do not
        // reset playback.
        if (msg.getChannel() != mMaxChannel) return;
        // Example: a progress of 50 gives 0.5, so with a total of 60000 the time passed to
        // refreshPlayTime is 30000.
        float pro = msg.getPro() / 100.0f;
        if (mVideoMaxDuration == 0) {
            mVideoMaxDuration = getDuration();
        }

        mSkbProgress.setProgress((int) (mSkbProgress.getMax() * pro));
        refreshPlayTime(mVideoMaxDuration, (int) (mVideoMaxDuration * pro));
        LogManager.d(TAG, "progress is " + pro);

        // At 98% or more the run counts as finished: players are reset, the bar and label go back
        // to 0, and the view is re-initialized.
        if (pro >= 0.98) {
            resetMediaPlayer();
            mSkbProgress.setProgress(0);
            refreshPlayTime(mVideoMaxDuration, 0);
            initialize();
        }
    }

    private void resetMediaPlayer() {
        player1.resetMediaPlayer();
        player2.resetMediaPlayer();
        player3.resetMediaPlayer();
    }

    // Longest total duration over all channels, scaled down by 1.024
    private int getDuration() {
        // Each channel's list must hold the two entries set up by initSurfaceViews. Example: sums
        // of 30000 and 45000 give 45000 / 1.024 = 43945.3125, floored to 43945, with channel 1 as
        // the longest.
        int sum1 = 0, sum2 = 0, sum3 = 0;
        List<Integer> mDurationList1, mDurationList2, mDurationList3;
        mDurationList1 = mDurationMap.get(0);

        switch (VIDEO_CHANLE) {
            case VIDEO_CHANLE_1:
                if (mDurationList1 == null) return 0;
                sum1 = mDurationList1.get(0) + mDurationList1.get(1);
                return (int) Math.floor(sum1 / 1.024);
            case VIDEO_CHANLE_2:
                mDurationList2 = mDurationMap.get(1);
                if (mDurationList1 == null || mDurationList2 == null) return 0;
                sum1 = mDurationList1.get(0) + mDurationList1.get(1);
                sum2 = mDurationList2.get(0) + mDurationList2.get(1);
                int max = sum1 > sum2 ? sum1 : sum2;
                // On equal sums, channel 1 is chosen.
                mMaxChannel = sum1 > sum2 ? 0 : 1;
                return (int) Math.floor(max / 1.024);
            case VIDEO_CHANLE_3:
                mDurationList2 = mDurationMap.get(1);
                mDurationList3 = mDurationMap.get(2);
                if (mDurationList1 == null || mDurationList2 == null || mDurationList3 == null)
                    return 0;
                sum1 = mDurationList1.get(0) + mDurationList1.get(1);
                sum2 = mDurationList2.get(0) + mDurationList2.get(1);
                sum3 = mDurationList3.get(0) + mDurationList3.get(1);
                int[] arr = {sum1, sum2, sum3};
                Arrays.sort(arr);
                mMaxChannel = maxChannel(sum1, sum2, sum3);
                return (int) Math.floor(arr[2] / 1.024);
        }

        return 0;
    }

    /**
     * Returns the index of the largest of three values; ties go to the later index, so (5, 5, 3)
     * gives 1 and (5, 3, 5) gives 2.
     */
    private int maxChannel(int a, int b, int c) {
        return a > b ? ((a > c) ? 0 : 2) : ((b > c) ? 1 : 2);
    }

    /**
     * Player1 is always released; player2 and player3 only when that many channels were in use.
     */
    public void stopMediaPlayer() {
        player1.release();
        switch (VIDEO_CHANLE) {
            case VIDEO_CHANLE_2:
                player2.release();
                break;
            case VIDEO_CHANLE_3:
                player2.release();
                player3.release();
                break;
        }
    }

    /**
     * The check avoids registering twice, which EventBus rejects with an exception.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
