/*
 * Replays a vehicle's recorded GPS track on a map, with a seek bar, speed choices, mileage, time
 * and the signed-in driver's name. onCreate reads the car entity from the arguments, builds the
 * track object and observes two view-model queries; doBusiness creates the playback helper and
 * starts both queries. Once two query results have been counted, a PlayTrack event is posted, and
 * playTrack loads the points and starts playback on the main thread. During playback, onUpdateTime
 * refreshes the labels and the seek bar; dragging the bar seeks back through onStopTrackingTouch.
 * The chosen speed index is static, so it is shared by every instance.
 */
package com.melbetra.forest.video.back.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.TextureMapView;
import com.welvorix.common.GpsInfo;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnUpdateTrackTimeListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.back.viewmodel.BackViewModel;
import com.melbetra.forest.video.base.entity.DriverMsg;
import com.melbetra.forest.video.base.utils.MathUtils;
import com.melbetra.forest.video.base.utils.PlayBackUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.TextMoveLayout;
import com.melbetra.forest.video.base.view.XSeekBar;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealbackTrackFragment extends BaseBackFragment implements OnUpdateTrackTimeListener,
		RadioGroup.OnCheckedChangeListener, XSeekBar.OnSeekBarChangeListener {
	private static final String TAG = RealbackTrackFragment.class.getSimpleName();
	private static final int SPEED_HALF = 0;
	private static final int SPEED_ONE = 1;
	private static final int SPEED_TWO = 2;
	private static final int SPEED_FOUR = 3;
	/**
	 * Indexed by the SPEED_* constants and passed to setSpeed: half speed maps to 2000 and four
	 * times to 250, so the value halves each time the speed doubles.
	 */
	private static final int[] ITEM = new int[] { 2000, 1000, 500, 250 };
	private static final int SIGN_IN = 1;
	private static final int SIGN_OFF = 2;
	private static final int INIT_SPEED = 1000;

	/**
	 * Count of query results (driver sign messages and history track) that must arrive before
	 * playback starts.
	 */
	private static final int ALL_TASK = 2;

	private boolean isPause;
	/**
	 * Seconds from the first track point to the point last shown; startPlayTrack seeks back to it.
	 */
	private int mCurrentSeconds;
	/**
	 * Holds the end time in seconds until initSeekBar replaces it with the span from the first to
	 * the last point; it is the divisor when mapping seconds to seek-bar progress.
	 */
	private long mEndSeconds;
	private long mStartSeconds;

	@BindView(com.test.lakemvspplus.redforest.R.id.header_right_iv)
	public ImageView mRightImageView;
	@BindView(R.id.tv_realback_vehile)
	public TextView mVehileText;
	@BindView(R.id.realback_start_time)
	public TextView mStartTimeText;
	@BindView(R.id.realback_end_time)
	public TextView mLastTimeText;
	@BindView(R.id.lay_track)
	public View mTrackLayView;

	private RealPlaybackActivity mRealPlaybackActivity;
	private BackViewModel mBackViewModel;
	private ConnectedCarInfoEntity mCarInfoEntity;
	private String mDeviceId;
	private String mDeviceIp;
	private int mDevicePort;
	private String mDeviceName = "";
	private String mStartTime;
	private String mEndTime;
	@BindView(R.id.gps_mapview)
	public TextureMapView mMapView;
	private RMTrack mRmTrack;
	/* 步长，默认1000 */
	private static int mCurrentItem = SPEED_ONE;
	protected long mTrackId = 1L;
	/**
	 * Seek-bar progress runs from 0 to this value, scaled linearly over mEndSeconds.
	 */
	private int SEEKBAR_PROGRESS_MAX = 10000;
	private double mTotalMiles = 0;
	private double mCurrentMiles = 0;
	@BindView(R.id.rg_realback_speed)
	public RadioGroup mSpeedGroup;
	@BindView(R.id.tv_realback_speed)
	public TextView mSpeedText;
	@BindView(R.id.tv_realback_time)
	public TextView mTimeText;
	@BindView(R.id.tv_realback_miles)
	public TextView mMilesText;
	@BindView(R.id.iv_realback_play)
	public ImageView mPlayImageView;
	@BindView(R.id.tv_realback_driver)
	public TextView mDriverText;

	/**
	 * Replaced as a whole by the driver-message observer and read by getDriveNameStr.
	 */
	private volatile List<DriverMsg> mDriverMsgList = new ArrayList<DriverMsg>();
	private List<GpsInfo> mHistoryGpsInfos = new ArrayList<GpsInfo>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
		initArguments();
		// Must follow initArguments, because the track name comes from mDeviceName.
		initDrawTrack();
		intBackViewModel();
	}

	private void initDrawTrack() {
		mRmTrack = new RMTrack();
		// The same truncated int id is passed to prepare, setSpeed and stop, so those calls all
		// refer to one track.
		mTrackId = System.currentTimeMillis();
		mRmTrack.setTrackID((int) mTrackId);
		mRmTrack.setTrackColor(Color.BLUE);
		mRmTrack.setTrackLineType(2);
		mRmTrack.setTrackName(mDeviceName);
	}

	private void intBackViewModel() {
		mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
		// Only a List result counts toward the two needed results; any other result is dropped
		// without counting.
		mBackViewModel.searchDriveSignMsg().observe(this, baseEntity -> {
			if (null == baseEntity) {
				return;
			}
			Object baseEntityMsg = baseEntity.getMsg();
			if (baseEntityMsg instanceof List) {
				mDriverMsgList = MangroveUtils.castList(baseEntityMsg, DriverMsg.class);
				sendPlayTrackMsg();
			}
		});

		// A result whose what is -1 is ignored and not counted. A non-list result still counts but
		// keeps the earlier points, and an empty point list makes playTrack do nothing.
		mBackViewModel.searchHistoryTrack().observe(this, baseEntity -> {
			if (null == baseEntity || -1 == baseEntity.getWhat()) {
				return;
			}
			Object baseEntityMsg = baseEntity.getMsg();
			if (baseEntityMsg instanceof List) {
				mHistoryGpsInfos = MangroveUtils.castList(baseEntityMsg, GpsInfo.class);
			}
			sendPlayTrackMsg();
		});

	}

	private int mCompletedTask = 0;

	/**
	 * Each counted result also hides the loading view. The event is posted once the counter
	 * reaches two, and playTrack resets the counter only after it has started playback.
	 */
	private void sendPlayTrackMsg() {
		mCompletedTask++;
		if (ALL_TASK <= mCompletedTask) {
			EventBus.getDefault().post(new MessageEvent.PlayTrack());
		}
		dismissLoading();
	}

	private void initArguments() {
		Bundle bundle = getArguments();
		if (null == bundle) {
			return;
		}
		mCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable(ConnectedCarInfoEntity.class.getSimpleName());
		if (null == mCarInfoEntity) {
			return;
		}
		mDeviceId = mCarInfoEntity.getVehicleId();
		mDeviceIp = mCarInfoEntity.getRegisterIp();
		mDevicePort = mCarInfoEntity.getRegisterPort();
		mDeviceName = mCarInfoEntity.getCarName();
		mStartTime = mCarInfoEntity.getStartTime();
		mEndTime = mCarInfoEntity.getEndTime();
	}

	public static RealbackTrackFragment getInstance(ConnectedCarInfoEntity carInfoEntity) {
		RealbackTrackFragment fragment = new RealbackTrackFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ConnectedCarInfoEntity.class.getSimpleName(), carInfoEntity);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_realback_track;
	}

	@Override
	public void recycle() {
		mCurrentItem = SPEED_ONE;
	}

	@Override
	protected String getCurrentSpeed() {
		// The factor is 2 raised to the distance from SPEED_ONE: index 0 gives " X1/2", index 1
		// gives " X1" and index 3 gives " X4".
		int item = (int) Math.pow(2, Math.abs(SPEED_ONE - mCurrentItem));
		return new StringBuilder().append(" X")
				.append(mCurrentItem >= SPEED_ONE ? (Object) item : (Object) ("1/" + item)).toString();
	}

	private void searchHistoryTrackList() {
		// The query address joins the device IP, a colon and the registered port plus one, so port
		// 8000 is queried on 8001.
		String address = StringUtil.mergeMutableArgs("", mDeviceIp, ":", (mDevicePort + 1));
		showLoading();
		// Integer.valueOf throws NumberFormatException if the vehicle id is not numeric.
		int deviceId = Integer.valueOf(mDeviceId);
		// Both bounds are converted from milliseconds to seconds before the queries run.
		long beginTime = (DateUtils.date2Millisecond(mStartTime)) / 1000L;
		long endTime = (DateUtils.date2Millisecond(mEndTime)) / 1000L;
		LogManager.d(TAG, "mStartTime is " + mStartTime + "," + "mEndTime is " + mEndTime);
		mBackViewModel.setDriverMsgLiveData(address, deviceId, beginTime, endTime);
		mBackViewModel.setHistoryTrack(address, deviceId, beginTime, endTime);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof RealPlaybackActivity) {
			mRealPlaybackActivity = (RealPlaybackActivity) context;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void playTrack(MessageEvent.PlayTrack playTrack) {
		// With no history points there is nothing to draw, and the task counter is left as it is.
		if (0 == mHistoryGpsInfos.size()) {
			return;
		}
		mTotalMiles = mMangroveUtils.getTodaysMiles(mHistoryGpsInfos, mHistoryGpsInfos.size());
		startPlayTrack(mHistoryGpsInfos);
		initSeekBar(mHistoryGpsInfos.get(0), mHistoryGpsInfos.get(mHistoryGpsInfos.size() - 1));
		dismissLoading();
		mCompletedTask = 0;
	}

	private void startPlayTrack(List<GpsInfo> gpsInfos) {
		mPlayBackUtils.addTrack(mRmTrack, mDeviceName, gpsInfos);
		mPlayBackUtils.prepare((int) mTrackId, true);
		mPlayBackUtils.play(0);
		// Seeking to the saved offset and reapplying the current speed index keeps position and
		// speed when the track is loaded again.
		mPlayBackUtils.seekTrack(mCurrentSeconds, isPause);
		mPlayBackUtils.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
	}

	private void initSeekBar(GpsInfo startTimeGpsInfo, GpsInfo endTimeGpsInfo) {
		long firstTimestamp = startTimeGpsInfo.getGpsTime();
		long lastTimestamp = endTimeGpsInfo.getGpsTime();
		// GPS times are in seconds and are multiplied by 1000 for formatting; the labels then keep
		// the text from index 11 onward.
		String startTime = DateUtils.timestamp2Date((firstTimestamp * 1000L), 0L);
		String endTime = DateUtils.timestamp2Date((lastTimestamp * 1000L), 0L);
		mStartSeconds = DateUtils.dateStr2Seconds(startTime);
		// Converts mEndSeconds to a duration: first point at 3600 and last at 7200 give 3600.
		mEndSeconds = DateUtils.dateStr2Seconds(endTime) - mStartSeconds;
		mXSeekBar.setProgress(0);
		if (startTime.length() > 11) {
			mStartTimeText.post(()-> {
				mStartTimeText.setText(startTime.substring(11));
			});
		}
		if (endTime.length() > 11) {
			mLastTimeText.post(()-> {
				mLastTimeText.setText(endTime.substring(11));
			});
		}
	}

	@OnClick(R.id.iv_realback_play)
	public void play(View view) {
		if (null == mPlayBackUtils) {
			return;
		}
		// The icon shows play while paused and the pause image while playing.
		isPause = !isPause;
		mPlayImageView.setImageResource(isPause ? R.drawable.play : R.drawable.puse);
		mPlayBackUtils.pause(isPause);
	}

	@OnClick(R.id.header_back)
	public void back(View view) {
		if (null != mOnHeaderListener) {
			mOnHeaderListener.onLeftListener();
		}
	}

	@OnClick(R.id.header_right_iv)
	public void addFragment(View view) {
		if (null != mOnHeaderListener) {
			mOnHeaderListener.onRightListener(0);
		}
	}

	@Override
	public void onUpdateTime(GpsInfo gpsInfo, GpsInfo lastGpsInfo) {
		if (null == gpsInfo) {
			return;
		}
		LogManager.d(TAG, "upGpsInfo is  gpsInfo is " + gpsInfo.getMiles());
		mRealPlaybackActivity.runOnUiThread(() -> updateGpsInfo(lastGpsInfo,gpsInfo));
	}

	@Override
	public void onSeekFinish() {
		// After a seek, the running mileage restarts from the helper's value, so later deltas add
		// from the new position.
		mCurrentMiles = mPlayBackUtils.getCurrentMiles();
		dismissLoading();
	}

	private void updateGpsInfo(GpsInfo upGpsInfo, GpsInfo gpsInfo) {
		int currentTimeStamp = gpsInfo.getGpsTime();
		String currentTime = DateUtils.timestamp2Date(currentTimeStamp, 0L);
		LogManager.d(TAG, currentTime);
		// Stops before getResources and the views are touched once the fragment is detached.
		if (!isAdded()) {
			return;
		}
		/* 司机姓名 */
		String driveName = getDriveNameStr(currentTimeStamp);
		mDriverText.setVisibility(StringUtil.isEmpty(driveName) ? View.GONE : View.VISIBLE);
		mDriverText.setText(driveName);
		if (currentTime.length() > 5) {
			mTimeText.setText(currentTime.substring(5));
		}
		mSpeedText.setText(StringUtil.mergeMutableArgs("", (gpsInfo.getSpeed() / 10), "KM/H"));

		// Odometer values are in tenths: a previous 1200 and a current 1215 give a delta of 1.5.
		// With no previous point, both the mileage and time baselines are zero.
		int lastMiles = (null == upGpsInfo) ? 0 : upGpsInfo.getMiles();//上一条里程数
		int currentMiles = gpsInfo.getMiles();//当前里程数
		String milesStr = getResources().getString(R.string.mark_action_milesunit);
		LogManager.d(TAG, "miles - upMiles is " + (currentMiles - lastMiles) + " miles is " + currentMiles + ", upMiles is " + lastMiles);
		/* 第一次进入时upGpsInfo为空，前一条时间按0计算 */
		double startTime = (null == upGpsInfo) ? 0 : upGpsInfo.getGpsTime();
		double endTime = gpsInfo.getGpsTime();
		double time = endTime - startTime;
		double currentTodaysMiles = (currentMiles - lastMiles) / 10.0F;
		/* 150公里/H的速度，可以通过公式计算两个位置的时间赢为多少间距 */
		double distance = 150.0 * time / 3600.0;
		if (0 <= currentTodaysMiles && distance >= currentTodaysMiles) {
			mCurrentMiles += currentTodaysMiles;
		}
		String currentMilesTxt = MathUtils.div(mCurrentMiles, 1.0, 1) + milesStr;
		String totalMilesTxt = MathUtils.div(mTotalMiles, 1.0, 1) + milesStr;
		mMilesText.setText(StringUtil.mergeMutableArgs("", currentMilesTxt, "/", totalMilesTxt));
		int timestamp = DateUtils.dateStr2Seconds(currentTime);
		// Progress is the offset scaled to SEEKBAR_PROGRESS_MAX: 1800 s into a 3600 s track gives
		// 5000.
		mCurrentSeconds = (int) (timestamp - mStartSeconds);
		setTimestampAndProgress(timestamp, (int) (mCurrentSeconds * ((float) 1) * SEEKBAR_PROGRESS_MAX / mEndSeconds),
				getCurrentSpeed());
	}

	/**
	 * Returns the driver of the first sign-in entry at or before the timestamp whose next entry is
	 * a sign-off at or after it. For example, sign-in at 100 and sign-off at 500 match timestamp
	 * 300. The last entry is compared with itself, so it cannot match; with no match the no-driver
	 * string is returned.
	 */
	private String getDriveNameStr(int timestamp) {
		String defaultDrive = getResources().getString(R.string.gpsback_no_driver);
		if (0 == mDriverMsgList.size()) {
			return defaultDrive;
		}
		for (int i = 0; i < mDriverMsgList.size(); i++) {
			DriverMsg gpsDriverMsg = mDriverMsgList.get(i);
			DriverMsg gpsDriverNextMsg = mDriverMsgList.get(i);
			// i <= size - 2 means a following entry exists.
			if (i <= mDriverMsgList.size() - 2) {
				gpsDriverNextMsg = mDriverMsgList.get(i + 1);
			}
			if (timestamp >= gpsDriverMsg.getTime() && SIGN_IN == gpsDriverMsg.getStatus()) {
				if (timestamp <= gpsDriverNextMsg.getTime() && SIGN_OFF == gpsDriverNextMsg.getStatus()) {
					LogManager.d(TAG, "timestamp is " + timestamp + ", driverMsg is " + gpsDriverMsg.getTime()
							+ ",, nextMsg is " + gpsDriverNextMsg.getTime());
					return gpsDriverMsg.getDriverName();
				}
			}
		}
		return defaultDrive;
	}

	@Override
	public void seekDone(int progress, int currentPosition) {
		// progress here holds seconds from the track start, so adding mStartSeconds gives the
		// absolute time to seek to.
		mPlayBackUtils.seekTrack((int) (progress + mStartSeconds), isPause);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the track by its id and resets the shared speed index, so the next instance starts
		// at normal speed.
		if (null != mPlayBackUtils) {
			mPlayBackUtils.stop((int) mTrackId);
		}
		unRegisterEventBus();
		mCurrentItem = SPEED_ONE;
	}

	@Override
	public void onCheckedChanged(RadioGroup radio, @IdRes int checkedId) {
		// Only a checked change from a pressed button is acted on, so setting the check in code
		// does not change the speed.
		if (!radio.findViewById(checkedId).isPressed()) {
			return;
		}
		switch (checkedId) {
		case R.id.rb_speed_half:
			mCurrentItem = SPEED_HALF;
			break;
		case R.id.rb_speed_two:
			mCurrentItem = SPEED_TWO;
			break;
		case R.id.rb_speed_four:
			mCurrentItem = SPEED_FOUR;
			break;
		default:
			mCurrentItem = SPEED_ONE;
			break;
		}
		if (null != mPlayBackUtils) {
			mPlayBackUtils.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (null == mPlayBackUtils) {
			return;
		}
		// The hidden flag is passed straight through, so the track pauses when hidden and resumes
		// when shown.
		mPlayBackUtils.pause(hidden);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mXSeekBar = (XSeekBar) view.findViewById(R.id.realback_seekBar);
		mTextMoveLayout = (TextMoveLayout) view.findViewById(R.id.realback_textmovelayout);
		// Relies on initArguments having found a car entity in the arguments.
		mVehileText.setText(mCarInfoEntity.getCarName());
		mRightImageView.setVisibility(mCarInfoEntity.isHasVideo() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void doBusiness(Context mContext) {
		// Runs after the views are bound; the helper needs the activity from onAttach and the map
		// view.
		mPlayBackUtils = new PlayBackUtils(mRealPlaybackActivity, mMapView);
		mPlayBackUtils.setOnUpdateTrackTimeListener(this);
		mEndSeconds = DateUtils.dateStr2Seconds(mEndTime);
		mXSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
		// mCurrentSeconds is still 0 at this point, so the posted progress is 0 and the label
		// reads the zero offset at " X1".
		int progressEndTime = (int) (mCurrentSeconds * ((float) 1) * SEEKBAR_PROGRESS_MAX / mEndSeconds);
		EventBus.getDefault().post(
				new MessageEvent.ProgressEvent(
						VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":") + " X1",
						progressEndTime));
		mXSeekBar.setOnSeekBarChangeListener(this);
		mSpeedGroup.setOnCheckedChangeListener(this);
		searchHistoryTrackList();
	}

	private volatile int mSeekSeconds;

	@Override
	public void onProgressChanged(XSeekBar seekBar, int progress, boolean fromUser) {
		// Inverse of the mapping in updateGpsInfo: progress 5000 over 3600 s gives 1800 s.
		mSeekSeconds = (int) (progress * ((float) 1) * mEndSeconds / SEEKBAR_PROGRESS_MAX);
		if (fromUser) {
			showLoading();
			setTimestampAndProgress((int) (mSeekSeconds + mStartSeconds), progress,
					getCurrentSpeed());
		}
	}

	@Override
	public void onStartTrackingTouch(XSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(XSeekBar seekBar) {
		// The seek is committed only when the finger lifts, using the seconds from the last
		// progress change.
		seekDone(mSeekSeconds, mCurrentSeconds);
	}
}
