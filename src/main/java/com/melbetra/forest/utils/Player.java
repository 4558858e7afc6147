/*
 * Plays a video and an optional follow-on segment on an EvidenceSurfaceView using two
 * MediaPlayers, and reports progress per channel. playUrl prepares both players and starts a 200
 * ms timer whose ticks reach ProgressHandler. The handler adds both positions, turns them into a
 * percent and posts it on EventBus. When the surface is created, the main player gets the surface
 * and its listeners, and the next player gets its listeners 200 ms later. When the main player
 * completes, the next one takes the surface and starts, and its own completion is reported through
 * PreparedListener.
 */
package com.melbetra.forest.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.melbetra.forest.activesafe.view.EvidenceSurfaceView;
import com.melbetra.forest.base.entity.MessageEvent;
import com.symetia.rmmapdemo.utils.LogManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class Player implements MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
	SurfaceHolder.Callback, MediaPlayer.OnErrorListener{
	private static final String TAG = Player.class.getSimpleName();
	/**
	 * Written into mNextVideoUrl after the first completion, so the next completion is treated as
	 * the end of playback.
	 */
	private static final String PLAY_MARKER = "LAST";
	private EvidenceSurfaceView mEvidenceSurfaceView;
	private MediaPlayer mMediaPlayer;
	private int mChannel;
	private int mMaxVideoDuration;

	/**
	 * Progress percent kept by ProgressHandler; at 100 the handler stops updating until play(true)
	 * resets it to 0.
	 */
	private int mCurPlayPercent;

	private SeekBar skbProgress;
	/**
	 * A cancelled Timer cannot schedule again, so freeTimer drops it and startTimerTask creates a
	 * new one.
	 */
	private Timer mTimer = new Timer();

	private TimerTask mTimerTask;

	private SurfaceHolder mSurfaceHolder;
	private PreparedListener preparedListener;
	private ProgressHandler mProgressHandler;
	private String mVideoUrl;
	private String mNextVideoUrl;
	private MediaPlayer mNextMediaPlayer;

	/**
	 * Set by release; once it is true, the timer task and onCompletion return without acting.
	 */
	private boolean isRelease = false;

	/**
	 * Registers for surface callbacks, so initMediaPlayer runs only once the surface exists; both
	 * players stay idle until playUrl gives them a data source.
	 */
	public Player(EvidenceSurfaceView evidenceSurfaceView, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mEvidenceSurfaceView = evidenceSurfaceView;
		mSurfaceHolder = mEvidenceSurfaceView.getSurfaceView().getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mMediaPlayer = new MediaPlayer();
		mNextMediaPlayer = new MediaPlayer();
	}

	public int getChannel() {
		return mChannel;
	}

	/** 释放计时器 */
	private void freeTimerTask() {
		if(mTimerTask == null) {
			return;
		}
		mTimerTask.cancel();
		mTimerTask = null;
	}
	
	/** 释放计时器 */
	private void freeTimer() {
		if(mTimer == null) {
			return;
		}
		mTimer.cancel();
		mTimer = null;
	}
	
	private void startTimerTask() {
		if(mTimer == null) {
			mTimer = new Timer();
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so it only sends a message and leaves position reads
				// to ProgressHandler on its Looper thread; no tick is sent while the user holds
				// the seek bar.
				if(mProgressHandler == null || isRelease){
					return;
				}
				if (
					(isPlaying(mMediaPlayer) || isPlaying(mNextMediaPlayer))
							&& !skbProgress.isPressed()) {
					mProgressHandler.sendEmptyMessage(0);
				}
				
			}
		};
		// First run at once, then every 200 ms.
		mTimer.schedule(mTimerTask, 0, 200);
	}


	private boolean isPlaying(MediaPlayer player) {
		if (player == null) return false;

		// isPlaying throws IllegalStateException when the player is in an invalid state, so any
		// exception counts as not playing.
		try {
			return player.isPlaying();
		} catch (Exception e) {
			LogManager.e(TAG, "isPlaying is " + e.getMessage());
			return false;
		}
	}

	/** 播放视频或暂停视频  传入true时  播放  false   暂停*/
	public void play(boolean isPlay) {
		try {
			if(isPlay) {
				// Resetting the percent lets ProgressHandler resume, since it ignores ticks once
				// the percent is 100.
				mCurPlayPercent = 0;
				mMediaPlayer.start();
			} else {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
			LogManager.e("play exception isPlay is " + isPlay + e.getMessage());
		}

	}

	/** 通过URL 播放视频 */
	public void playUrl(String videoUrl, String nextVideo) {
		mEvidenceSurfaceView.setTextLoading();
		mVideoUrl = videoUrl;
		mNextVideoUrl = nextVideo;
		playStartPlayer(videoUrl, nextVideo);
		// Handler() binds to the calling thread's Looper, so playUrl needs such a thread, for
		// example the main thread. initMediaPlayer also posts through this handler when a next URL
		// is set.
		mProgressHandler = new ProgressHandler(this, skbProgress);
		
		// Cancelling the old task before scheduling a new one keeps a single progress task on the
		// timer.
		freeTimerTask();
		startTimerTask();
	}

	private void releasePlayer(MediaPlayer mediaPlayer) {
		try {
			mediaPlayer.reset();
			stop(mediaPlayer);
		} catch (Exception e) {
			LogManager.e(TAG,"releasePlayer Exception");
		} finally {
			// release is in finally so the native player is freed even if reset or stop throws.
			mediaPlayer.release();
		}
	}

	private void stop(MediaPlayer mediaPlayer) {
		// seekTo acts on mMediaPlayer, whichever player is passed in.
		mediaPlayer.stop();
		seekTo(0);
	}


	public void resetMediaPlayer() {
		try {
			// Moves the surface back to the main player and detaches the next one before
			// everything is released.
			mMediaPlayer.setDisplay(mSurfaceHolder);
			if(mNextMediaPlayer != null){
				mNextMediaPlayer.setDisplay(null);
			}
			release();
		} catch (Exception e) {
			LogManager.e(TAG,"onCompletion Exception " + e.getMessage());
		}
	}

	/**通用的释放资源方法*/
	public void release() {
		// The flag is set first so timer ticks and completion callbacks that arrive during
		// teardown return early.
		isRelease = true;
		freeTimer();
		freeTimerTask();
		if (mProgressHandler != null) {
			mProgressHandler.removeMessages(0);
		}
		stop(mMediaPlayer);
		releasePlayer(mMediaPlayer);
		mMediaPlayer = null;
		releasePlayer(mNextMediaPlayer);
		mNextMediaPlayer = null;
	}

	/** 拖动视频进行播放 */
	public void seekTo(int endTime) {
		mMediaPlayer.seekTo(endTime);
	}

	public int getCurrentPosition() {
		//這裏有兩種情况 下一个视频为空  或者不为空
		LogManager.d(TAG,"getCurrentPosition");
		try {
			int currentPosition = mMediaPlayer.getCurrentPosition();
			// With a next segment the two positions are added: 60000 ms on the first and 5000 ms
			// on the second gives 65000 ms, compared against the total from setDuration.
			if(!isNextEmpty()) {
				 currentPosition += mNextMediaPlayer.getCurrentPosition();
			}
			return currentPosition;
		} catch (Exception e) {
			LogManager.e(TAG,"getCurrentPosition ========" + e.getMessage());
			// Any failure, such as a released player, reports position 0.
			return 0;
		}
	}

	private boolean isNextEmpty() {
		return StringUtil.isEmpty(mNextVideoUrl);
	}


	/**设置时长*/
	public void setDuration(int duration) {
		// ProgressHandler reads this on its first tick that finds a positive value and keeps it
		// afterwards.
		mMaxVideoDuration = duration;
	}

	/** 取得视频播放的时长 */
	public int getDuration() {
		return mMaxVideoDuration;
	}

	/**设置通道号*/
	public void setChannel(int channel) {
		mChannel = channel;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogManager.d(TAG,"surface changed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initMediaPlayer();
		LogManager.d(TAG,"surface created");
	}
	
	public void initMediaPlayer() {
		initStartPlayer();
		if(isNextEmpty()){
			return;
		}
		// The next player's listeners are attached 200 ms later through the handler created in
		// playUrl.
		mProgressHandler.postDelayed(() -> Player.this.playNextPlayer(),200);
	}

	private void initStartPlayer() {
		LogManager.d(TAG,"initStartPlayer");
		mMediaPlayer.setDisplay(mSurfaceHolder);// 把视频显示在SurfaceView上
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放的视频流类型
		mMediaPlayer.setOnBufferingUpdateListener(this);// 设置视频缓冲监听
		mMediaPlayer.setOnPreparedListener(this);// 准备就绪的监听
		mMediaPlayer.setOnCompletionListener(this);//完成后监听
		mMediaPlayer.setScreenOnWhilePlaying(true);
		mMediaPlayer.setOnErrorListener(this);
	}

	private void playStartPlayer(String url,String nextUrl) {
		try {
			// reset lets the same player take a new data source when playUrl runs again, as
			// onError does.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);// 设置视频源
			mMediaPlayer.prepareAsync();// 准备播放(缓冲)
			// isNextEmpty reads mNextVideoUrl, which playUrl sets before calling this, so an empty
			// next URL prepares only the main player.
			if (isNextEmpty()) {
				return;
			}
			mNextMediaPlayer.reset();
			mNextMediaPlayer.setDataSource(nextUrl);
			mNextMediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogManager.e(TAG,"playStartPlayer e is " + e.getMessage());
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogManager.d(TAG,"surface destroyed");
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogManager.d(TAG, "onCompletion is " + System.currentTimeMillis());
		if (isRelease) return;
		// The first completion hands over to the next player and sets the marker; the completion
		// after that takes the else branch and reports the end.
		if( !isNextEmpty() && !PLAY_MARKER.equals(mNextVideoUrl)) {
			//如果有下一个视频
			LogManager.d(TAG, "next onCompletion start " + mChannel);

			mProgressHandler.postDelayed(() -> Player.this.onVideoPlayCompleted(mp), 200);
			//给下一个视频赋值为结束标记
			mNextVideoUrl = PLAY_MARKER;
		} else {
			//播放完成
			LogManager.d(TAG, "onCompletion finish " + mChannel);
			if(preparedListener != null) {
				preparedListener.onCompletion(mChannel);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starting then pausing leaves the player paused once prepared, so play(true) is needed to
		// play; it also resets the percent to 0.
		play(true);
		play(false);
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		// getVideoWidth and getVideoHeight return 0 when there is no video or the size is not yet
		// known, and then the listener is not called.
		if (videoHeight != 0 && videoWidth != 0) {
			mEvidenceSurfaceView.hideImage();
			// 设置视频影像的尺寸信息
			if(preparedListener != null) {
				preparedListener.onPreParedFinish(mEvidenceSurfaceView, videoWidth, videoHeight, mChannel);
			}
			LogManager.d("mediaPlayer", "onPrepared");
		}
	}

	/** 缓冲变化 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		skbProgress.setSecondaryProgress(percent);// 更新进度条的次要进度，表示缓冲进度，之后有主要进度
		LogManager.d(TAG,"onBufferingUpdate");
		int duration = mp.getDuration();
		if (duration == 0) {
			return;
		}
		// Only logged: with a max of 100, position 30000 and duration 120000 it is 25.
		int currentProgress = skbProgress.getMax() // 进度条最大刻度
				* mp.getCurrentPosition() // 当前播放位置
				/ duration; // 视频总时长
		// percent is the buffered share. At 100 the loading text is hidden; otherwise it is shown
		// with the percent. In both cases the listener is told only while this player is playing.
		if (percent == 100) {
			mEvidenceSurfaceView.hideText();

			if (preparedListener != null && mp.isPlaying()) {
				preparedListener.onLoadFinish(mChannel);
			}
		} else{
			mEvidenceSurfaceView.showText();
			if (preparedListener != null && mp.isPlaying()) {
				preparedListener.onLoadingUpdate(mChannel);
			}
		}
		mEvidenceSurfaceView.setText(percent + "%");
		LogManager.d(currentProgress + "% play", percent + "% buffer");
	}

	public void setPreparedListener(PreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		//重新加载
		LogManager.d(TAG, "onError is " + what);
		// Reloads both URLs from scratch; returning true marks the error handled, so MediaPlayer
		// does not go on to call onCompletion.
		playUrl(mVideoUrl, mNextVideoUrl);
		return true;
	}

	/**
	 * Receives the timer's ticks on its Looper thread and posts the channel's progress percent on
	 * EventBus.
	 */
	private static class ProgressHandler extends Handler {
		private WeakReference<Player> mPlayerWeakReference;
		private WeakReference<SeekBar> mSeekBarReference;
		private Player mPlayer;
		private int duration;
		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mPlayer.mCurPlayPercent == 100) {
				return;
			}
			int position = mPlayer.getCurrentPosition();

			// The duration is taken from getDuration on the first tick that finds it positive;
			// until then no progress is posted.
			if(duration == 0) {
				duration = mPlayer.getDuration();
			}
			if (duration > 0) {
				// 计算进度百分比（当前时间*100/视频总时间）
				//这里播放完成参照ipc只算出99550  所以当差值小于1s返回播放完成
				LogManager.d(TAG,"position is " + position);
				// Duration 120000 and position 119550 give 99, but the 450 ms gap is within 1000
				// ms, so 100 is posted.
				mPlayer.mCurPlayPercent = (int) (position * 100f/ duration);
				int absDuration = Math.abs(position - duration);
				LogManager.d(TAG, "absDuration is " + absDuration);
				if (Math.abs(position - duration) <= 1000) {
					mPlayer.mCurPlayPercent = 100;
				}
				EventBus.getDefault().post(new MessageEvent.SeekerProMsg(mPlayer.getChannel(),mPlayer.mCurPlayPercent));
			}
		}

		ProgressHandler(Player mediaPlayer, SeekBar skbProgress) {
			// 使用弱引用避免Handler泄露
			if (mPlayerWeakReference == null || mSeekBarReference == null) {
				this.mPlayerWeakReference = new WeakReference<>(mediaPlayer);
				this.mSeekBarReference = new WeakReference<>(skbProgress);
				this.mPlayer = this.mPlayerWeakReference.get();
			}
		}
	}


	/**
	 * Each callback carries the channel set by setChannel.
	 */
	public interface PreparedListener {
		//加载完毕
		void onLoadFinish(int channel);
		//加载更新
		void onLoadingUpdate(int channel);
		//视频播放完毕
		void onCompletion(int channel);

		//视频预加载完毕
		void onPreParedFinish(EvidenceSurfaceView evidenceSurfaceView, int mVideoWidth, int mVideoHeight, int channel);
	}

	/**
	 * 初始化下一个视频播放器的监听
	 */
	final void playNextPlayer() {
		try {
			// Only listeners are set here; the next player gets the surface when the main one
			// completes, in onVideoPlayCompleted.
			mNextMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mNextMediaPlayer.setOnCompletionListener(this);
			mNextMediaPlayer.setOnBufferingUpdateListener(this);
			mNextMediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			LogManager.e(TAG,"playNextPlayer is " + e.getMessage());
		}
		LogManager.d(TAG,"setNextMediaPlayer channel is " + mChannel + " mNextMediaPlayer hashcode " +
				mNextMediaPlayer.hashCode());

	}

	/** 一个视频播放完成之后 执行之后的视频播放  要注意重新刷新进度*/
	private void onVideoPlayCompleted(MediaPlayer player) {
		// Detaches the finished player from the surface so the next player can draw on it.
		player.setDisplay(null);
		if(mNextMediaPlayer == null) {
			return;
		}
		// Links the next player after the finished one, then gives it the surface and starts it
		// directly.
		mMediaPlayer.setNextMediaPlayer(mNextMediaPlayer);
		mNextMediaPlayer.setDisplay(mSurfaceHolder);
		mNextMediaPlayer.start();
	}
}
