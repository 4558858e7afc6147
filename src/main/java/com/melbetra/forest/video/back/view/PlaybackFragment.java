/*
 * Shows a month calendar for one connected device, marks the days that have recorded video or GPS
 * tracks, and passes the chosen day to a playback listener. The device comes in through
 * getInstance arguments or updateGridView. updateGridView logs in through BackViewModel, and a
 * login result of 0 redraws the calendar. Each redraw starts two queries, one for the month's
 * video days and one for its GPS days, using different view-model calls when the server reports
 * S17. Their observers store day bitmasks and count replies, and once both have counted the
 * fragment posts a MonthEvent to itself through EventBus, which rebuilds the adapter data on the
 * main thread.
 */
package com.melbetra.forest.video.back.view;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.adapter.CalendarAdapter;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.base.view.CustomDatePicker;
import com.melbetra.forest.listener.OnSlideListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.TextUtils;
import com.melbetra.forest.video.back.viewmodel.BackViewModel;
import com.melbetra.forest.video.base.entity.MonthData;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.MyGridView;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description : playback date selection for the connected device
 */
public class PlaybackFragment extends BaseFragment implements CalendarAdapter.OnCalendarListener, STNetDeviceCallback {
    private static final String TAG = PlaybackFragment.class.getSimpleName();

    /**
     * Use to store info for the connected device
     */
    private ConnectedCarInfoEntity mCarInfoEntity;

    /**
     * it shows the date for search
     */
    @BindView(R.id.btn_playback_current_date)
    public Button mDateButton;

    /**
     *  it shows the name of the device
     */
    @BindView(R.id.tv_playback_device_name)
    public TextView mDeviceNameText;

    /**
     * Use it to start the playback video
     */
    @BindView(R.id.btn_palyback_video)
    public Button mPlayButton;

    /**
     * Use it to start the playback gps
     */
    @BindView(R.id.btn_palyback_gps)
    public Button mGpsPlayButton;

    /**
     * shows the calander
     */
    @BindView(R.id.gridview)
    public MyGridView mCalendarGridView;

    /**
     * current device name
     */
    private String mDeviceName = "";

    /**
     * current device ID
     */
    private String mDeviceId;

    /**
     * current device IP
     */
    private String mDeviceIp;

    /**
     * current device port
     */
    private int mDevicePort;

    /**
     * the total channels of current device
     */
    private int mChannelCount = 4;

    /**
     * the channel be selected for display
     */
    private int mSelectedChannel = 0;

    /**
     * state of the calendar currently shown
     */
    private MainTabActivity mainTabActivity;
    /**
     * Months to move from the shown month on the next slide. It is static, so every instance
     * shares it. intJumpDate sets it back to zero during each redraw, so within one instance's
     * slides it is +1 or -1 when read.
     */
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    /**
     * Year and month start as today's date from the constructor and are then overwritten by
     * setCurrentDate with the month on screen. mCurrentDay stays today's day and is the day the
     * adapter marks as clicked.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    private CalendarAdapter mCalendarAdapter;
    private static final int DAY_OF_WEEK = 7;
    /**
     * Day picked on the grid; getPlayTime reads these three fields, not the shown month, to build
     * the playback time range.
     */
    private int mCurrentSelectedMonth;
    private int mCurrentSelectedYear;
    private int mCurrentSelectedDay;
    /**
     * Set by onClickData; decides whether toPlayBack searches the day's files before calling the
     * listener. It is true until a day callback arrives.
     */
    private boolean isHasVideo = true;

    /**
     * the view model for observing the search results
     */
    private BackViewModel mBackViewModel;

    private ServerUtils mServerUtils;
    /**
     * Bit i set means day i+1 of the shown month has video; stays 0 when the month query returns
     * null or an empty message.
     */
    private int mVideoMonthDayBits;
    /**
     * Same layout as the video bits, for GPS; cleared at the start of every redraw before its
     * query is sent.
     */
    private int mGpsMonthDayBits;
    private static final int ALL_TASK = 2;
    /**
     * Counts month query replies. sendSearchMonthMsg posts the MonthEvent once this reaches
     * ALL_TASK, and getMonthDatas sets it back to 0.
     */
    private volatile int mCompletedTask = 0;
    private VideoUtils mVideoUtils;
    /**
     * Read from ServerUtils in initArguments; selects which LiveData each observer attaches to and
     * which query upDateView sends.
     */
    private boolean isS17Device;

    /**
     * A null entity leaves the fragment without arguments, so mDeviceId stays null and redraws
     * show an empty calendar without sending queries.
     */
    public static PlaybackFragment getInstance(ConnectedCarInfoEntity carInfoEntity) {
        PlaybackFragment playbackFragment = new PlaybackFragment();
        if (carInfoEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ConnectedCarInfoEntity", carInfoEntity);
            playbackFragment.setArguments(bundle);
        }

        return playbackFragment;
    }

    public PlaybackFragment() {
        mServerUtils = ServerUtils.getInstance();
        mVideoUtils = VideoUtils.getInstance();
        Date date = new Date();
        // The "yyyy-M-d" pattern has no zero padding, so splitting on '-' yields year, month and
        // day as plain numbers, for example month 3 rather than 03.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        String time_format = simpleDateFormat.format(date);
        String time_year = time_format.split("-")[0];
        mCurrentYear = Integer.parseInt(time_year);
        String time_month = time_format.split("-")[1];
        mCurrentMonth = Integer.parseInt(time_month);
        String time_day = time_format.split("-")[2];
        mCurrentDay = Integer.parseInt(time_day);
    }

    /**
     * initArguments must run before initBackViewModel, because the isS17Device flag it sets
     * chooses the LiveData that each observer attaches to.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogManager.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        registerEventBus();
        initArguments();
        setSelectedDate(mCurrentYear, mCurrentMonth, mCurrentDay);
        initBackViewModel();
    }

    private void initBackViewModel() {
        //create the instance for search related videos
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);

        //login the server for obtaining the login success result
        final LiveData<Integer> loginResultLiveData = mBackViewModel.getLoginResultLiveData();

        //receive the result of login
        final LiveData<Integer> resultLiveData = isS17Device ? mBackViewModel.getS17LoginResultLiveData() : loginResultLiveData;
        // Login results that arrive while the fragment is not visible are dropped, and their
        // loading indicator is not dismissed here.
        resultLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                if (!isVisible() || result == null) {
                    return;
                }
                dismissLoading();
                afterLoginServer(result);
            }
        });

        //query file list by day return result
        final LiveData<HttpMsg> resultSearchFileList = mBackViewModel.getResultSearchFileList();
        LiveData<HttpMsg> fileListLiveData = isS17Device ? mBackViewModel.getSearchVideoByDayLiveData() : resultSearchFileList;
        // Loading is dismissed before the null check because toPlayBack showed it while waiting
        // for this day search.
        fileListLiveData.observe(this, new Observer<HttpMsg>() {
            @Override
            public void onChanged(@Nullable HttpMsg httpMsg) {
                dismissLoading();
                if (httpMsg == null) {
                    return;
                }

                afterSearchFileListByDay(httpMsg.getMsg());
            }
        });

        //query video calendar by month
        final LiveData<HttpMsg> resultQueryByMonth = mBackViewModel.getResultQueryByMonth();
        LiveData<HttpMsg> queryByMonth = isS17Device ? mBackViewModel.getSearchAllVideoLiveData() : resultQueryByMonth;
        // No dismissLoading here; getMonthDatas dismisses loading after both month replies have
        // counted.
        queryByMonth.observe(this, new Observer<HttpMsg>() {
            @Override
            public void onChanged(HttpMsg httpMsg) {
                if (httpMsg == null) {
                    return;
                }
                Object msg = httpMsg.getMsg();
                // S17 replies carry a map keyed by the year followed by the two-digit month, so
                // month 3 looks up the year digits plus "03". A missing key gives null, which
                // afterSearchMonth treats as no video days.
                Object result = isS17Device
                        ? ((Map)httpMsg.getMsg()).get(StringUtil.mergeMutableArgs("", mCurrentYear, String.format("%02d", mCurrentMonth)))
                        : msg;
                afterSearchMonth(result);
            }
        });

        //query gps calendar by year and month
        LiveData<HttpMsg> searchCalandarByGpsLiveData = mBackViewModel.getSearchCalandarByGpsLiveData();
        // The GPS reply counts toward the two month replies even when it is null, so the
        // MonthEvent is still posted.
        searchCalandarByGpsLiveData.observe(this, new Observer<HttpMsg>() {
            @Override
            public void onChanged(@Nullable HttpMsg httpMsg) {
                if (httpMsg != null) {
                    // The message text is parsed as the GPS day bitmask; non-numeric text would
                    // throw NumberFormatException.
                    mGpsMonthDayBits = Integer.valueOf(httpMsg.getMsg().toString());
                }

                sendSearchMonthMsg();
            }
        });
    }

    private void initArguments() {
        isS17Device = mServerUtils.isS17();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        mCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable("ConnectedCarInfoEntity");
        getDeviceAttributesByEntity();
    }

    /**
     * Get connected device attributes
     */
    private void getDeviceAttributesByEntity() {
        if (mCarInfoEntity == null) {
            return;
        }

        mDeviceId = mCarInfoEntity.getVehicleId();
        mDeviceIp = mCarInfoEntity.getRegisterIp();
        mDevicePort = mCarInfoEntity.getRegisterPort();
        mChannelCount = mCarInfoEntity.getChannelCount();
        mDeviceName = mCarInfoEntity.getCarName();
    }

    /**
     * set device name for the title
     */
    private void setDeviceName() {
        // An empty name skips both steps. The text is posted to the view's message queue, and the
        // name is also written back to the entity.
        if (StringUtil.isNotEmpty(mDeviceName)) {
            mDeviceNameText.post(new Runnable() {
                @Override
                public void run() {
                    mDeviceNameText.setText(mDeviceName);
                }
            });

            if (mCarInfoEntity != null) {
                mCarInfoEntity.setCarName(mDeviceName);
            }
        }
    }

    /**
     * construct start and end time stamp by selected year, month , date and the time
     * @param time such as: 000000
     * @param join type of join character
     */
    private String getPlayTime(String time, String join) {
        // Uses the selected date fields set by setSelectedDate or onClickMonth, so the range
        // follows the day clicked on the grid.
        return mVideoUtils.getPlayTime(mCurrentSelectedYear, mCurrentSelectedMonth, mCurrentSelectedDay, time, join);
    }

    /**
     * save the updated record to entity，then the playback activity can be startup by the entity
     * @param playbackType 0 for video, 1 for gps
     */
    private void toPlayBack(int playbackType) {
        // The channel count is turned into a mask by int2Bits, and the same value is stored as
        // both the selected and the visible channels.
        mSelectedChannel = TextUtils.int2Bits(mChannelCount);
        boolean isVideoType = playbackType == 0;
        // Video ranges use compact clocks with an empty join, while GPS ranges use colon clocks
        // joined by "-". The day search below always uses the compact form, whichever type was
        // pressed.
        String startClockStr = isVideoType ? "000000" : "00:00:00";
        String endClockStr = isVideoType ? "235959" : "23:59:59";
        String joinChar = isVideoType ? "" : "-";
        if (mCarInfoEntity != null) {
            mCarInfoEntity.setCarName(mDeviceName);
            mCarInfoEntity.setSelectedChannel(mSelectedChannel);
            mCarInfoEntity.setVisibleChannels(mSelectedChannel);
            mCarInfoEntity.setStartTime(getPlayTime(startClockStr, joinChar));
            mCarInfoEntity.setEndTime(getPlayTime(endClockStr, joinChar));
            LogManager.d(TAG, mCarInfoEntity.toString());
            mCarInfoEntity.setPlaybackType(playbackType);
            if (isHasVideo) {
                showLoading();
                String startTime = getPlayTime("000000", "");
                String endTime = getPlayTime("235959", "");
                if (isS17Device) {
                    // The S17 device id is built from the car name, the two-digit plate colour,
                    // and "+0" followed by the SIM number. upDateView builds the same string for
                    // the month search.
                    String deviceId = StringUtil.mergeMutableArgs("", mCarInfoEntity.getCarName(), String.format(Locale.getDefault(),"%02d", mCarInfoEntity.getPlateColorID()), String.format("+0%s", mCarInfoEntity.getSimCarNum()));
                    String server = StringUtil.mergeMutableArgs("", mCarInfoEntity.getS17LoginIp(), ":", mCarInfoEntity.getS17SearchPort());
                    mBackViewModel.searchVideoByDay(server, deviceId, mCarInfoEntity.getDeviceType(), startTime, endTime, mMangroveUtils.int2Bits(mCarInfoEntity.getChannelCount()), 1);
                } else {
                    mBackViewModel.setSearchFileLiveData(startTime, endTime);
                }
            } else {
                if (onPlayBackListener != null) {
                    onPlayBackListener.onBackListener(mCarInfoEntity);
                }
            }
        }
    }

    /**
     * update gridview data according to the current month plus the jumped months，then show it
     */
    private void upDateView() {
        // With current month 12 and jump +1, mon is 13 and mod is 1, giving month 1 of the next
        // year. With month 11 and jump +1, mon is 12 and mod is 0, giving month 12 of the same
        // year, because 12/12 - 1 adds nothing.
        int selectedYear;
        int selectedMonth;
        int mon = mCurrentMonth + jumpMonth;
        if (mon > 0) {
            int mod = mon % 12;
            if (mod == 0) {
                selectedYear = mCurrentYear + mon / 12 - 1;
                selectedMonth = 12;
            } else {
                selectedYear = mCurrentYear + mon / 12;
                selectedMonth = mod;
            }
        } else {
            // Java's % keeps the sign of a negative dividend. For month 1 with jump -2, mon is -1,
            // giving month 12 + (-1) = 11 and year - 1 + 0. For jump -1, mon is 0, giving month 12
            // of the previous year.
            selectedMonth = 12 + mon % 12;
            selectedYear = mCurrentYear - 1 + mon / 12;
        }

        upDateView(selectedYear, selectedMonth);
    }

    /**
     * update gridview data according year and month，then show it
     * @param selectedYear
     * @param selectedMonth
     */
    private void upDateView(int selectedYear, int selectedMonth) {
        // Each redraw creates a new adapter and sets the listeners again. setCurrentDate makes
        // this month the one that getMonthDatas and the S17 map key later read.
        setDeviceName();
        mGpsMonthDayBits = 0;
        addGridView();
        setCalendarAdapter(selectedYear, selectedMonth, mCurrentDay);
        setCurrentDate(selectedYear, selectedMonth);
        intJumpDate();
        // Without a device id only the empty calendar is drawn; no query runs, so the reply
        // counter is left alone.
        if (mDeviceId == null) {
            dismissLoading();
            return;
        }

        showLoading();

        //query has video records
        if (isS17Device) {
            String server = StringUtil.mergeMutableArgs("", mCarInfoEntity.getS17LoginIp(), ":", mCarInfoEntity.getS17SearchPort());
            String deviceId = StringUtil.mergeMutableArgs("", mCarInfoEntity.getCarName(), String.format(Locale.getDefault(),"%02d", mCarInfoEntity.getPlateColorID()), String.format("+0%s", mCarInfoEntity.getSimCarNum()));
            mBackViewModel.searchAllVideo(server, deviceId, mCarInfoEntity.getDeviceType(), mMangroveUtils.int2Bits(mCarInfoEntity.getChannelCount()), 1);
        } else {
            searchMonth(selectedYear, selectedMonth);
        }

        //query has GPS records
        String ipAndPort = mDeviceIp + ":" + mDevicePort;
        mBackViewModel.setSearchCalandarByGpsLiveData(mDeviceId, ipAndPort, selectedYear, selectedMonth);
    }

    /**
     * message callback
     */
    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int i, int i1) {

    }

    /**
     * update the CalandarGridView according to the entity
     * @param carInfoEntity
     */
    public void updateGridView(ConnectedCarInfoEntity carInfoEntity) {
        // This loads a new device. The calendar is redrawn only when the login observer receives 0
        // while the fragment is visible.
        mCarInfoEntity = carInfoEntity;
        getDeviceAttributesByEntity();
        showLoading();
        if (isS17Device) {
            mBackViewModel.setLoginS17LiveData(carInfoEntity, this);
        } else {
            mBackViewModel.setLoginLiveData(carInfoEntity);
        }

    }

    /**
     * add text to the top text view according to the selected year and month
     * @param txtCalendar
     */
    private void addTextToTopTextView(TextView txtCalendar) {
        // Returns early when the fragment is not attached. Chinese shows year-month and other
        // languages show month-year, using the adapter's shown year and month.
        if (txtCalendar == null || !isAdded()) {
            return;
        }

        StringBuffer textDate = new StringBuffer();
        boolean isCN = TextUtils.isChinese(mainTabActivity);
        if (isCN) {
            textDate.append(mCalendarAdapter.getShowYear()).append("-")
                    .append(mCalendarAdapter.getShowMonth());
        } else {
            textDate.append(mCalendarAdapter.getShowMonth()).append("-")
                    .append(mCalendarAdapter.getShowYear());
        }

        txtCalendar.setText(textDate);
        txtCalendar.setTextColor(Color.WHITE);
        txtCalendar.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * add grid view listener
     */
    private void addGridView() {
        // slide event
        mCalendarGridView.setOnSlideListener(new OnSlideListener() {
            @Override
            public void onLeftSlideListener() {
                //Next one month
                mCalendarGridView.setAnimation(AnimationUtils.loadAnimation(mainTabActivity, R.anim.push_right_in));
                jumpMonth++;
                showLoading();
                upDateView();
            }

            @Override
            public void onRigthSlideListener() {
                //Previous one month
                mCalendarGridView.setAnimation(AnimationUtils.loadAnimation(mainTabActivity, R.anim.push_left_in));
                jumpMonth--;
                showLoading();
                upDateView();
            }
        });

        //the event of clicking item
        mCalendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int startPosition = mCalendarAdapter.getStartPositon();
                int endPosition = mCalendarAdapter.getEndPosition();
                // Only positions inside this window are handled. For example, with start position
                // 9 and end position 45, positions 2 through 38 pass.
                if ((startPosition <= position + DAY_OF_WEEK) && (position <= endPosition - DAY_OF_WEEK)) {
                    // The text before the first dot is parsed as the day number; non-numeric text
                    // there would throw NumberFormatException.
                    String dayStr = mCalendarAdapter.getDateByClickItem(position).split("\\.")[0];// get the date
                    int showYear = mCalendarAdapter.getShowYear();
                    int showMonth = mCalendarAdapter.getShowMonth();
                    setSelectedDate(showYear, showMonth, Integer.valueOf(dayStr));

                    mCalendarAdapter.setClickDate(mCurrentSelectedYear, mCurrentSelectedMonth, mCurrentSelectedDay);
                    mCalendarAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Resetting the static jump offset keeps the next instance from starting at a stale offset.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        intJumpDate();
        mCarInfoEntity = null;
        unRegisterEventBus();
        dismissLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainTabActivity) {
            this.mainTabActivity = ((MainTabActivity) context);
        }
    }

    @OnClick(R.id.btn_palyback_menu_toggle)
    public void toggleMenu(View view) {
        if (mOnToggleMenuListener == null) {
            return;
        }

        mOnToggleMenuListener.onToggleMenu(view);
    }

    @OnClick(R.id.btn_palyback_video)
    public void playBackVideo(View view) {
        toPlayBack(0);
    }

    @OnClick(R.id.btn_palyback_gps)
    public void playBckGps(View view) {
        toPlayBack(1);
    }

    /**
     * The picker's lower bound is a fixed string and it opens at the shown month with today's day.
     * The time and day columns are hidden, so only the year and month are chosen.
     */
    @OnClick(R.id.btn_playback_current_date)
    public void playBackSelecteDate(View view) {
        String showDate = StringUtil.mergeMutableArgs("", mCurrentYear, "-", String.format(Locale.getDefault(),"%02d", mCurrentMonth), "-", String.format(Locale.getDefault(),"%02d", mCurrentDay), " 00:00");
        final CustomDatePicker picker = new CustomDatePicker(mainTabActivity, "2018-01-01 00:00", showDate);
        picker.setHandler(new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // pass the selected date to handle
                LogManager.d(TAG, time);

                // The picker's text is split on '-'; Integer.valueOf turns a padded month such as
                // "03" into 3. The button text set here is replaced by addTextToTopTextView during
                // the redraw when the fragment is attached.
                String[] split = time.split("-");
                int showYear = Integer.valueOf(split[0]);
                int showMonth = Integer.valueOf(split[1]);
                mDateButton.setText(StringUtil.mergeMutableArgs("", showYear,"-", showMonth));

                showLoading();
                upDateView(showYear, showMonth);
                picker.dismiss();
            }
        });

        picker.showSpecificTime(false); // dont show the time
        picker.showSpecifiDay(false); // dont show the day
        picker.setIsLoop(true); // enable loop scrolling
        picker.show(showDate, true);
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. It resets the counter for the next pair
     * of replies, then builds one entry per index, with bit i describing day i+1. For example,
     * video bits 5 (binary 101) mark days 1 and 3 with video and property 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMonthDatas(MessageEvent.MonthEvent event) {
        mCompletedTask = 0;
        List<MonthData> datas = new ArrayList<>();
        int daysOfMonth = mCalendarAdapter.getDaysOfMonth();
        for(int i = 0; i <= daysOfMonth; i++) {
            MonthData monthData = new MonthData();
            monthData.year = mCurrentYear;
            monthData.month = mCurrentMonth;
            monthData.day = i+1;

            if (((mGpsMonthDayBits >> i) & 1) != 0) {
                monthData.isHasGps = true;
            }

            if (((mVideoMonthDayBits >> i) & 1) != 0) {
                monthData.isHasVideo = true;
                monthData.property = 1;
            }

            datas.add(monthData);
         }
        LogManager.d(TAG, "monthDatas is " + datas.toString());
        mCalendarAdapter.setMonthDatas(datas);
        // Keeps the same adapter, marks mCurrentDay as clicked and refreshes it, so the new month
        // data shows without rebuilding the grid.
        updateCalendarAdapter(mCurrentYear, mCurrentMonth, mCurrentDay);
        dismissLoading();
    }

    /**
     * set calendar adapter
     *
     * @param year
     * @param month
     * @param day
     */
    private void setCalendarAdapter(int year, int month, int day) {
        // Cell width is the screen width divided by seven using integer division, so 1080 px gives
        // 154 px. A new adapter drops any day data set on the previous one.
        mCalendarAdapter = new CalendarAdapter(mainTabActivity, year, month);
        int screenWidth = MangroveUtils.getScreenWidth(mainTabActivity);
        mCalendarAdapter.setGridMaxWidth(screenWidth / DAY_OF_WEEK);
        mCalendarGridView.setAdapter(mCalendarAdapter);
        mCalendarAdapter.setClickDate(year, month, day);
        mCalendarAdapter.setOnCalendarListener(this);
        addTextToTopTextView(mDateButton);// Edit the displayed time
    }

    /**
     * update calendar adapter
     *
     * @param year
     * @param month
     * @param day
     */
    private void updateCalendarAdapter(int year, int month, int day) {
        // Unlike setCalendarAdapter, this keeps the existing adapter and its month data and only
        // refreshes it.
        mCalendarAdapter.setClickDate(year, month, day);
        mCalendarAdapter.setOnCalendarListener(this);
        mCalendarAdapter.notifyDataSetChanged();
        addTextToTopTextView(mDateButton);// Edit the displayed time
    }

    /**
     * Get the calendar data callback
     *
     * @param isHasVideo
     * @param isHasGps
     */
    @Override
    public void onClickData(boolean isHasVideo, boolean isHasGps) {
        // Each playback button is enabled to match the clicked day. The entity flags are updated
        // only when a device is loaded.
        LogManager.d(TAG, "isHasVideo is " + isHasVideo);

        mGpsPlayButton.setEnabled(isHasGps);
        mPlayButton.setEnabled(isHasVideo);

        this.isHasVideo = isHasVideo;
        // Without video the channel is set to 0; toPlayBack recomputes it from the channel count
        // before use.
        mSelectedChannel = isHasVideo ? mSelectedChannel : 0;
        if (mCarInfoEntity == null) {
            return;
        }

        mCarInfoEntity.setHasGps(isHasGps);
        mCarInfoEntity.setHasVideo(isHasVideo);
    }

    /**
     * gridview clicked method
     *
     * @param years
     * @param month
     * @param day
     */
    @Override
    public void onClickMonth(int years, int month, int day) {
        // Stores the clicked date that getPlayTime reads when playback is pressed.
        setSelectedDate(years, month, day);
    }

    @Override
    public void initViews(View view) {
        setDeviceName();
    }

    @Override
    public void doBusiness(Context mContext) {
        // Draws the current month and starts both month queries when a device id is known.
        upDateView(mCurrentYear, mCurrentMonth);
    }

    /**
     * process the result after the server login
     * @param msg
     */
    private void afterLoginServer(Object msg) {
        // The login result is parsed from its text. Only 0 redraws the calendar for the shown
        // month; other values are only logged, and loading was already dismissed by the observer.
        if (Integer.valueOf(msg.toString()) == 0) {
            upDateView(mCurrentYear, mCurrentMonth);
        } else {
            LogManager.d(TAG, "Login Failed");
        }
    }

    /**
     * handler for the returned result of query file list by day operation
     * @param msg
     */
    private void afterSearchFileListByDay(Object msg) {
        // A String reply is stored as one time-segment string and a HashMap reply as START and END
        // arrays. Any other type stores nothing, but the listener is still called with the entity.
        if (msg instanceof String) {
            String timeSegStr = msg.toString();
            mCarInfoEntity.setTimeSegStr(timeSegStr);
        } else if (msg instanceof HashMap) {
            HashMap<String, String[]> timeArrays = ((HashMap<String, String[]>) msg);
            mCarInfoEntity.setStartTimes(timeArrays.get("START"));
            mCarInfoEntity.setEndTimes(timeArrays.get("END"));

            LogManager.d(TAG, msg.toString());
        }

        if (onPlayBackListener != null) {
            onPlayBackListener.onBackListener(mCarInfoEntity);
        }
    }

    /**
     * search video record by specified year and month
     * @param paramArray
     */
    private void searchMonth(Object... paramArray) {
        // Arguments arrive as Objects and are parsed through toString. The shown month is updated
        // before the null check, so it changes even without a device.
        int years = Integer.valueOf(paramArray[0].toString());
        int month = Integer.valueOf(paramArray[1].toString());

        setCurrentDate(years, month);

        if (mCarInfoEntity == null || mCarInfoEntity.getVehicleId() == null) {
            return;
        }

        //重新请求数据
        String yearAndMonth = StringUtil.mergeMutableArgs("", String.valueOf(years).substring(2), String.format(Locale.getDefault(), "%02d", month));
        mBackViewModel.setQueryByMonthLiveData(yearAndMonth);
    }

    /**
     * update the UI for returned result of querying video calendar
     * @param msg
     */
    private void afterSearchMonth(Object msg) {
        // A null or empty reply leaves the bits at 0, so no day is marked with video. A reply
        // still counts toward the two month replies.
        mVideoMonthDayBits = 0;
        if (msg != null && StringUtil.isNotEmpty(msg.toString())) {
            mVideoMonthDayBits = Integer.valueOf(msg.toString());
        }
        intJumpDate();
        sendSearchMonthMsg();
    }

    private void sendSearchMonthMsg() {
        // The first reply raises the count to 1 and the second to 2, which posts the event.
        // Because the test is <=, any further reply before getMonthDatas resets the count would
        // post again.
        mCompletedTask++;
        if (ALL_TASK <= mCompletedTask) {
            EventBus.getDefault().post(new MessageEvent.MonthEvent());
        }
    }

    private void setCurrentDate(int years, int month) {
        mCurrentYear = years;
        mCurrentMonth = month;
    }

    private void intJumpDate() {
        // Clears the static offsets so the next slide moves one month from the month now shown.
        jumpMonth = 0;
        jumpYear = 0;
    }

    private void setSelectedDate(int currentSelectedYear, int currentSelectedMonth, int currentSelectedDay) {
        mCurrentSelectedYear = currentSelectedYear;
        mCurrentSelectedMonth = currentSelectedMonth;
        mCurrentSelectedDay = currentSelectedDay;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_playback;
    }
}
