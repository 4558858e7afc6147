/*
 * Shows one connected vehicle's month calendar, marks which days have video and which have GPS
 * data, and starts playback for a chosen day. onCreate reads the vehicle entity from the arguments
 * and uses the S17 flag to choose which BackViewModel LiveData streams to observe. Each month
 * change goes through upDateView(year, month), which fires a video month query and a GPS month
 * query. Their observers store day bitmaps and count completions in mCompletedTask, and the second
 * completion posts a MonthEvent that getMonthDatas turns into calendar markers. Day clicks enable
 * the play buttons, and toPlayBack either fetches the day's file list first or hands the entity
 * straight to onPlayBackListener.
 */
package com.melbetra.forest.video.back.view;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.base.view.CustomDatePicker;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.TextUtils;
import com.melbetra.forest.video.back.viewmodel.BackViewModel;
import com.melbetra.forest.video.base.entity.MonthData;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.symetia.calendar.listener.OnItemClickListener;
import com.melbetra.forest.listener.OnSlideListener;
import com.symetia.calendar.view.CalendarView;
import com.symetia.rmmapdemo.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回放的fragment界面
 */
public class PlaybackFragment_back extends BaseFragment implements OnItemClickListener
{
    private static final String TAG = PlaybackFragment_back.class.getSimpleName();

    /**
     * 月视频查询和GPS查询两个任务都完成
     */
    private static final int ALL_TASK = 2;

    @BindView(R.id.calendar_view)
    public CalendarView      mCalendarGridView;

    @BindView(R.id.btn_playback_current_date)
    public Button            mDateButton;

    @BindView(R.id.btn_palyback_video)
    public Button            mPlayButton;

    @BindView(R.id.btn_palyback_gps)
    public Button            mGpsPlayButton;

    @BindView(R.id.tv_playback_device_name)
    public TextView          mDeviceNameText;

    /**
     * Comes from the fragment arguments or from updateGridView. toPlayBack and
     * afterSearchFileListByDay fill in its playback fields before it is handed to
     * onPlayBackListener, and onDestroy sets it to null.
     */
    private ConnectedCarInfoEntity mCarInfoEntity;

    private BackViewModel mBackViewModel;

    /**
     * Stays empty until an entity supplies a name; setDeviceName does nothing while it is empty.
     */
    private String mDeviceName = "";

    /**
     * 设备通道数
     */
    private int mChannelCount = 4;

    /**
     * 要回放的通道
     */
    private int mSelectedChannel = 0;

    /**
     * 是否有视频数据
     */
    private boolean isHasVideo = true;

    private MainTabActivity mMainTabActivity;

    private static final int MAX_MONTH = 12;

    /**
     * Static, so every instance shares it. A slide adds or subtracts one, upDateView turns it into
     * a target month, and intJumpDate sets it back to zero.
     */
    private static int jumpMonth = 0;

    /**
     * Only ever assigned zero in this class, so it adds nothing in the backward branch of
     * upDateView.
     */
    private static int jumpYear = 0;

    /**
     * Set by addTextToTopTextView to the month on screen. getPlayTime uses it, and so does the S17
     * month-result key.
     */
    private int mCurrentSelectedYear;

    private int mCurrentSelectedMonth;

    /**
     * Written only by setSelectedDate, which keeps the day and ignores the year and month it is
     * given.
     */
    private int mCurrentSelectedDay;

    /**
     * 初始为当前系统日期的年、月、日
     */
    private int mCurrentYear;

    /**
     * Starts as the system month but is overwritten by setCurrentDate on every update. From then
     * on it holds the displayed month, and upDateView, getMonthDatas and the date picker all read
     * it as such.
     */
    private int mCurrentMonth;

    private int mCurrentDay;

    /**
     * GPS月数据位图
     */
    private int mGpsMonthDayBits;

    /**
     * 当前月的视频数据位图
     */
    private int mVideoMonthDayBits;

    private String mDeviceId;

    private String mDeviceIp;

    /**
     * The GPS query in upDateView connects to this port plus one.
     */
    private int mDevicePort;

    /**
     * Read once in initArguments; it decides which LiveData streams are observed and which query
     * paths upDateView and toPlayBack take.
     */
    private boolean isS17Device;

    private ServerUtils mServerUtils = ServerUtils.getInstance();

    /**
     * Counts finished month queries (video and GPS). It is reset to zero only in getMonthDatas,
     * after the pair has been handled.
     */
    private int mCompletedTask = 0;

    private VideoUtils mVideoUtils = VideoUtils.getInstance();

    /**
     * The "yyyy-M-d" pattern gives month and day without zero padding, e.g. "2019-3-7", so
     * splitting on "-" and parsing gives 2019, 3 and 7.
     */
    public PlaybackFragment_back()
    {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.CHINESE);
        String simpleDate = simpleDateFormat.format(date);
        mCurrentYear = Integer.parseInt(simpleDate.split("-")[0]);
        mCurrentMonth = Integer.parseInt(simpleDate.split("-")[1]);
        mCurrentDay = Integer.parseInt(simpleDate.split("-")[2]);
    }

    /**
     * The entity travels in the argument Bundle under "ConnectedCarInfoEntity". With a null entity
     * no arguments are set, so mDeviceId stays null and upDateView skips every query.
     */
    public static PlaybackFragment_back getInstance(ConnectedCarInfoEntity connectedCarInfoEntity)
    {
        PlaybackFragment_back instance = new PlaybackFragment_back();
        if (connectedCarInfoEntity != null)
        {
            Bundle args = new Bundle();
            args.putSerializable("ConnectedCarInfoEntity", connectedCarInfoEntity);
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * initArguments must run before initBackViewModel, because the isS17Device flag it sets
     * decides which LiveData streams get observers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogManager.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        registerEventBus();
        initArguments();
        setSelectedDate(mCurrentYear, mCurrentMonth, mCurrentDay);
        initBackViewModel();
    }

    private void initBackViewModel()
    {
        // The ViewModel is scoped to this fragment, so the observers below are tied to the
        // fragment's lifecycle.
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
        LiveData<Integer> loginLiveData;

        if (isS17Device)
        {
            loginLiveData = mBackViewModel.getS17LoginResultLiveData();
        }
        else
        {
            loginLiveData = mBackViewModel.getLoginResultLiveData();
        }
        // Login result: loading is dismissed first, even when the fragment is not visible. Zero
        // means success and reloads the calendar through afterLoginServer; any other value shows a
        // connection-failure toast.
        loginLiveData.observe(this, integer -> {
            dismissLoading();
            if (!isVisible())
            {
                return;
            }

            if (integer == null)
            {
                return;
            }

            if (integer != 0)
            {
                showToast(getString(R.string.preview_connect_device_fail));
                return;
            }

            afterLoginServer(integer);
        });

        // Answers the day query sent by toPlayBack; the S17 path uses the search-by-day stream
        // instead.
        LiveData<HttpMsg> searchFileListLiveData = mBackViewModel.getResultSearchFileList();

        if (isS17Device)
        {
            searchFileListLiveData = mBackViewModel.getSearchVideoByDayLiveData();
        }

        searchFileListLiveData.observe(this, httpMsg -> {
            dismissLoading();
            if (httpMsg == null)
            {
                return;
            }

            afterSearchFileListByDay(httpMsg.getMsg());
        });

        LiveData<HttpMsg> queryByMonthLiveData = mBackViewModel.getResultQueryByMonth();

        if (isS17Device)
        {
            queryByMonthLiveData = mBackViewModel.getSearchAllVideoLiveData();
        }

        // Answers the video month query. The message is a day bitmap, or for S17 a map keyed by
        // year and month.
        queryByMonthLiveData.observe(this, httpMsg -> {
            if (httpMsg == null)
            {
                return;
            }

            Object msg = httpMsg.getMsg();

            // The key joins the selected year with the two-digit current month, e.g. 2019 and 3
            // give "201903". A missing key yields null, which afterSearchMonth treats as no video
            // days.
            if (isS17Device && msg instanceof Map<?, ?>)
            {
                Map<String, Integer> result = MangroveUtils.castMap(msg, String.class, Integer.class);
                String dateKey = StringUtil.mergeMutableArgs("", mCurrentSelectedYear,
                        String.format(Locale.getDefault(), "%02d", mCurrentMonth));
                msg = result.get(dateKey);
            }

            afterSearchMonth(msg);
        });

        // The GPS reply is parsed as the GPS day bitmap, and the GPS task counts as one of the two
        // completions.
        mBackViewModel.getSearchCalandarByGpsLiveData().observe(this, httpMsg -> {
            if (httpMsg == null)
            {
                return;
            }
            mGpsMonthDayBits = Integer.valueOf(httpMsg.getMsg().toString());
            sendSearchMonthMsg();
        });
    }

    /**
     * The S17 flag is read before the early return, so it is set even when there are no arguments.
     */
    private void initArguments()
    {
        isS17Device = mServerUtils.isS17();
        Bundle arguments = getArguments();

        if (arguments == null)
        {
            return;
        }

        mCarInfoEntity = (ConnectedCarInfoEntity) arguments.getSerializable("ConnectedCarInfoEntity");
        getDeviceAttributesByEntity();
    }

    /**
     * 从指定的设备属性实体中，获取实体中的属性
     */
    private void getDeviceAttributesByEntity()
    {
        // With no entity the defaults stay in place: channel count 4, an empty name and a null
        // device id.
        if (mCarInfoEntity == null)
        {
            return;
        }

        mDeviceId = mCarInfoEntity.getVehicleId();
        mDeviceIp = mCarInfoEntity.getRegisterIp();
        mDevicePort = mCarInfoEntity.getRegisterPort();
        mChannelCount = mCarInfoEntity.getChannelCount();
        mDeviceName = mCarInfoEntity.getCarName();
    }

    /**
     * The text is set through post, so it runs on the view's message queue. The name is also
     * copied back into the entity that playback receives.
     */
    private void setDeviceName()
    {
        if (StringUtil.isEmpty(mDeviceName))
        {
            return;
        }
        mDeviceNameText.post(() -> mDeviceNameText.setText(mDeviceName));

        if (mCarInfoEntity != null)
        {
            mCarInfoEntity.setCarName(mDeviceName);
        }
    }

    /**
     * 获取播放时间，精确到秒
     *
     * @param endOrStartTime 是开始时间还是结束时间（000000 或 235959）
     * @param symbol         年月日分割符
     * @return 返回时间格式：yyyy mm dd 00:00:00或23:59:59
     */
    private String getPlayTime(String endOrStartTime, String symbol)
    {
        return mVideoUtils.getPlayTime(mCurrentSelectedYear, mCurrentSelectedMonth, mCurrentSelectedDay, endOrStartTime,
                symbol);
    }

    /**
     * 转到回放界面
     *
     * @param playbackType 回放类型，0代表录像回放，1代表GPS回放
     */
    private void toPlayBack(int playbackType)
    {
        // playbackType 0 gives compact times such as 20190307000000 with no separators; 1 gives a
        // form like 2019-03-07 00:00:00, the exact layout coming from VideoUtils.getPlayTime.
        mSelectedChannel = TextUtils.int2Bits(mChannelCount);
        boolean isGetS17Time = playbackType == 0;
        String startTime = isGetS17Time ? "000000" : "00:00:00";
        String endTime = isGetS17Time ? "235959" : "23:59:59";
        String symbol = isGetS17Time ? "" : "-";

        // The channel bits are computed before this check, so they change even when there is no
        // entity.
        if (mCarInfoEntity == null)
        {
            return;
        }

        mCarInfoEntity.setCarName(mDeviceName);
        mCarInfoEntity.setSelectedChannel(mSelectedChannel);
        mCarInfoEntity.setVisibleChannels(mSelectedChannel);
        mCarInfoEntity.setStartTime(getPlayTime(startTime, symbol));
        mCarInfoEntity.setEndTime(getPlayTime(endTime, symbol));
        LogManager.d(TAG, mCarInfoEntity.toString());
        mCarInfoEntity.setPlaybackType(playbackType);

        // When the day has video, the file list is fetched first and the listener is called later
        // from afterSearchFileListByDay. Otherwise the entity goes to the listener right away.
        if (isHasVideo)
        {
            showLoading();
            String startTime1 = getPlayTime("000000", "");
            String endTime1 = getPlayTime("235959", "");

            // The S17 car number joins the car name, the two-digit plate colour and "+0" plus the
            // SIM number, e.g. name A1, colour 2 and SIM 5 give "A102+05".
            if (isS17Device)
            {
                // 车牌
                String plateNumber = String.format("+0%s", mCarInfoEntity.getSimCarNum());

                String carNum = StringUtil.mergeMutableArgs("", mCarInfoEntity.getCarName(),
                        String.format(Locale.getDefault(), "%02d", mCarInfoEntity.getPlateColorID()), plateNumber);
                String deviceIpAndPort = StringUtil.mergeMutableArgs("", mCarInfoEntity.getS17LoginIp(), ":",
                        mCarInfoEntity.getS17SearchPort());
                mBackViewModel.searchVideoByDay(deviceIpAndPort, carNum, mCarInfoEntity.getDeviceType(), startTime1,
                        endTime1, mMangroveUtils.int2Bits(mCarInfoEntity.getChannelCount()), 1);
                return;
            }
            mBackViewModel.setSearchFileLiveData(startTime1, endTime1);
        }
        else
        {
            if (onPlayBackListener != null)
            {
                onPlayBackListener.onBackListener(mCarInfoEntity);
            }
        }
    }

    /**
     * Turns the slide offset into a year and month. Example: displayed month 12 and jumpMonth 1
     * give 13, so month 1 of the next year; month 12 with offset 0 gives remainder 0, which
     * becomes month 12 of the same year.
     */
    private void upDateView()
    {
        int dateMonth = jumpMonth + mCurrentMonth;
        int newYear = mCurrentYear;
        int newMonth = dateMonth;

        if (dateMonth > 0)
        { // 前进
            newMonth = dateMonth % MAX_MONTH;
            newYear = mCurrentYear + (dateMonth / MAX_MONTH);

            if (newMonth == 0)
            {
                newYear = newYear - 1;
                newMonth = MAX_MONTH;
            }
        }
        else
        { // 后退
            // Backward: month 1 with jumpMonth -1 gives 0, so the previous year, month 12 + 0 =
            // 12. Java division truncates toward zero, so -1 / 12 is 0, -1 % 12 is -1, and the
            // result is month 11.
            newYear = mCurrentYear + jumpYear + (dateMonth / MAX_MONTH) - 1;
            newMonth = MAX_MONTH + (dateMonth % MAX_MONTH);
        }

        upDateView(newYear, newMonth);
    }

    /**
     * Resets the GPS bitmap, rewires the calendar listeners, shows the month title and records it
     * as current before any query is sent. The month observers then fill in both bitmaps.
     */
    private void upDateView(int year, int month)
    {
        setDeviceName();
        mGpsMonthDayBits = 0;
        addGridView();
        addTextToTopTextView(mDateButton, year, month);
        setCurrentDate(year, month);
        intJumpDate();

        // Without a device id no query is sent, so the completion counter never reaches two and no
        // markers are redrawn.
        if (mDeviceId == null)
        {
            dismissLoading();
            return;
        }

        showLoading();

        // S17 fetches all months of video at once; the month observer picks out the displayed one.
        if (isS17Device)
        {
            String deviceIpAndPort = StringUtil.mergeMutableArgs("", mCarInfoEntity.getS17LoginIp(), ":",
                    mCarInfoEntity.getS17SearchPort());
            // 车牌
            String plateNumber = String.format("+0%s", mCarInfoEntity.getSimCarNum());

            String carNum = StringUtil.mergeMutableArgs("", mCarInfoEntity.getCarName(),
                    String.format("%02d", mCarInfoEntity.getPlateColorID()), plateNumber);
            mBackViewModel.searchAllVideo(deviceIpAndPort, carNum, mCarInfoEntity.getDeviceType(),
                    mMangroveUtils.int2Bits(mCarInfoEntity.getChannelCount()), 1);
        }
        else
        {
            searchMonth(year, month);
        }

        // GPS查询使用注册端口的下一个端口
        String getDeviceGpsInfoOnlineUrl = mDeviceIp + ":" + (mDevicePort + 1);
        mBackViewModel.setSearchCalandarByGpsLiveData(mDeviceId, getDeviceGpsInfoOnlineUrl, year, month);
    }

    /**
     * Swaps in a new vehicle and logs in again. A successful login reloads the displayed month
     * through afterLoginServer.
     */
    public void updateGridView(ConnectedCarInfoEntity connectedCarInfoEntity)
    {
        mCarInfoEntity = connectedCarInfoEntity;
        getDeviceAttributesByEntity();
        showLoading();

        if (isS17Device)
        {
            mBackViewModel.setLoginS17LiveData(connectedCarInfoEntity, null);
        }
        else
        {
            mBackViewModel.setLoginLiveData(connectedCarInfoEntity);
        }
    }

    /**
     * 在顶部显示日期文本框中添加文本
     */
    private void addTextToTopTextView(TextView textView, int newYear, int newMonth)
    {
        // The selected year and month are stored even when the view is missing or the fragment is
        // not added.
        this.mCurrentSelectedYear = newYear;
        this.mCurrentSelectedMonth = newMonth;

        if (textView != null && this.isAdded())
        {
            StringBuffer textDate = new StringBuffer();
            boolean chinese = TextUtils.isChinese(mMainTabActivity);

            // Chinese locales show year-month, e.g. 2019-3; other locales show month-year, 3-2019.
            if (chinese)
            {
                textDate.append(newYear).append("-").append(newMonth);
            }
            else
            {
                textDate.append(newMonth).append("-").append(newYear);
            }

            textView.setText(textDate);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private void addGridView()
    {
        // A left slide moves to the next month and a right slide to the previous one. Each adjusts
        // the shared offset and reloads the month through upDateView.
        mCalendarGridView.setOnSlideListener(new OnSlideListener()
        {

            @Override
            public void onLeftSlideListener()
            {
                mCalendarGridView.clickRightMonth();
                mCalendarGridView.setAnimation(AnimationUtils.loadAnimation(mMainTabActivity, R.anim.push_right_in));
                jumpMonth++;
                showLoading();
                upDateView();
            }

            @Override
            public void onRigthSlideListener()
            {
                mCalendarGridView.clickLeftMonth();
                mCalendarGridView.setAnimation(AnimationUtils.loadAnimation(mMainTabActivity, R.anim.push_left_in));
                jumpMonth--;
                showLoading();
                upDateView();
            }
        });

        mCalendarGridView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The jump offsets are static, so they are reset here to keep them from carrying over to
        // the next instance.
        intJumpDate();
        mCarInfoEntity = null;
        unRegisterEventBus();
        dismissLoading();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof MainTabActivity)
        {
            // This activity is used for the locale check, the slide animations and the date
            // picker.
            mMainTabActivity = (MainTabActivity) context;
        }
    }

    @OnClick(R.id.btn_two)
    public void toggleMenu(View view)
    {
        // The global checkbox flag is cleared even when no menu listener is set.
        GlobalDataUtils.getInstance().setShowCheckbox(false);

        if (mOnToggleMenuListener == null)
        {
            return;
        }

        mOnToggleMenuListener.onToggleMenu(view);
    }

    @OnClick(R.id.btn_palyback_video)
    public void playBackVideo(View view)
    {
        toPlayBack(0);
    }

    @OnClick(R.id.btn_palyback_gps)
    public void playBckGps(View view)
    {
        toPlayBack(1);
    }

    @OnClick(R.id.btn_playback_current_date)
    public void playBackSelecteDate(View view)
    {
        // 日期格式为yyyy-MM-dd HH:mm
        String date = "2018-01-01 00:00";
        // The picker runs from the fixed start up to the displayed month and the original current
        // day, zero-padded, e.g. 2019-03-07 00:00.
        String dateEnd = StringUtil.mergeMutableArgs("", mCurrentYear, "-",
                String.format(Locale.getDefault(), "%02d", mCurrentMonth), "-",
                String.format(Locale.getDefault(), "%02d", mCurrentDay), " 00:00");
        CustomDatePicker customDatePicker = new CustomDatePicker(mMainTabActivity, date, dateEnd);
        // The picked time is split on "-" and only the year and month are used. The calendar jumps
        // there and the month data reloads.
        customDatePicker.setHandler(time -> {
            LogManager.d(TAG, time);
            String[] strings = time.split("-");
            int year = Integer.valueOf(strings[0]).intValue();
            int month = Integer.valueOf(strings[1]).intValue();
            mDateButton
                    .setText(StringUtil.mergeMutableArgs("", year, "-", month));
            mCalendarGridView.jumpDate(year, month, mCurrentDay);
            showLoading();
            upDateView(year, month);
            customDatePicker.dismiss();
        });
        // 不显示时和分
        customDatePicker.showSpecificTime(false);
        customDatePicker.showSpecifiDay(false);
        // 允许循环滚动
        customDatePicker.setIsLoop(true);
        customDatePicker.show(dateEnd, true);
    }

    /**
     * Runs on the main thread once both month queries have finished; it marks the days and resets
     * the counter for the next pair.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMonthDatas(MessageEvent.MonthEvent monthEvent)
    {
        mCompletedTask = 0;
        List<MonthData> monthDatas = new CopyOnWriteArrayList<>();
        int daysOfMonth = mCalendarGridView.getDaysOfMonth(mCalendarGridView.getYear(), mCalendarGridView.getMonth());
        Map<Integer, Boolean> gpsMarkerMap = new ConcurrentHashMap<>();
        Map<Integer, Boolean> fileMarkerMap = new ConcurrentHashMap<>();
        Map<Integer, Boolean> alarmMap = new ConcurrentHashMap<>();

        // Bit i stands for day i + 1, e.g. bitmap 5 (binary 101) marks days 1 and 3. The loop runs
        // from 0 up to and including daysOfMonth.
        for (int i = 0; i <= daysOfMonth; i++)
        {
            MonthData itemData = new MonthData();
            itemData.year = mCurrentYear;
            itemData.month = mCurrentMonth;
            itemData.day = i + 1;

            if (((mGpsMonthDayBits >> i) & 1) != 0)
            {
                itemData.isHasGps = true;
                gpsMarkerMap.put(i + 1, true);
            }

            if (((mVideoMonthDayBits >> i) & 1) != 0)
            {
                itemData.isHasVideo = true;
                itemData.property = 1;
                fileMarkerMap.put(i + 1, true);
                alarmMap.put(i + 1, true);
            }

            monthDatas.add(itemData);
        }

        // Only the GPS and video marker maps go to the calendar, which postInvalidate then
        // redraws.
        mCalendarGridView.setGpsMarkerMap(gpsMarkerMap);
        mCalendarGridView.setVideoNormalRecordMap(fileMarkerMap);
        mCalendarGridView.postInvalidate();
        LogManager.d(TAG, "monthDatas is " + monthDatas.toString());
        dismissLoading();
    }

    @Override
    public void initViews(View view)
    {
        setDeviceName();
        String[] weeksArray = { getString(R.string.back_calendar_sunday), getString(R.string.back_calendar_monday),
                getString(R.string.back_calendar_tuesday), getString(R.string.back_calendar_wednesday),
                getString(R.string.back_calendar_thursday), getString(R.string.back_calendar_friday),
                getString(R.string.back_calendar_saturday) };
        mCalendarGridView.setWeekArr(weeksArray);
    }

    @Override
    public void doBusiness(Context mContext)
    {
        upDateView(mCurrentYear, mCurrentMonth);
    }

    /**
     * 用户登录服务器之后的操作
     */
    private void afterLoginServer(Object object)
    {
        // 更新日历视图，即GridView
        if (Integer.valueOf(object.toString()) == 0)
        {
            // Reloads the displayed month now that the login has succeeded.
            upDateView(mCurrentYear, mCurrentMonth);
        }
        else
        {
            LogManager.d(TAG, "Login Failed");
        }
    }

    @SuppressWarnings("unchecked")
    private void afterSearchFileListByDay(Object result)
    {
        // A String reply becomes the entity's time-segment string; a HashMap reply supplies the
        // START and END time arrays. In both cases the entity then goes to the listener.
        if (result instanceof String)
        {
            String str = result.toString();
            mCarInfoEntity.setTimeSegStr(str);
        }
        else if (result instanceof HashMap)
        {
            mCarInfoEntity.setStartTimes(((HashMap<String, String[]>) result).get("START"));
            mCarInfoEntity.setEndTimes(((HashMap<String, String[]>) result).get("END"));
            LogManager.d(TAG, result.toString());
        }

        if (onPlayBackListener != null)
        {
            onPlayBackListener.onBackListener(mCarInfoEntity);
        }
    }

    private void searchMonth(Object... objects)
    {
        // Arguments are read through toString, so both Integer and String values parse.
        int year = Integer.valueOf(objects[0].toString());
        int month = Integer.valueOf(objects[1].toString());

        // 记录当前查询的年、月
        setCurrentDate(year, month);

        if (mCarInfoEntity == null || mCarInfoEntity.getVehicleId() == null)
        {
            return;
        }

        // The query key is the last two digits of the year plus the two-digit month, e.g. 2019 and
        // 3 give "1903".
        String date = StringUtil.mergeMutableArgs("", String.valueOf(year).substring(2), 
                String.format(Locale.getDefault(), "%02d", month));

        mBackViewModel.setQueryByMonthLiveData(date);
    }

    private void afterSearchMonth(Object result)
    {
        // Cleared first, so a null or empty reply leaves a month with no video days instead of the
        // previous month's bits.
        mVideoMonthDayBits = 0;

        if (result != null && StringUtil.isNotEmpty(result.toString()))
        {
            mVideoMonthDayBits = Integer.valueOf(result.toString());
        }
        intJumpDate();

        sendSearchMonthMsg();
    }

    private void sendSearchMonthMsg()
    {
        // The second completion, whichever query it comes from, posts the MonthEvent.
        mCompletedTask++;

        if (ALL_TASK <= mCompletedTask)
        {
            EventBus.getDefault().post(new MessageEvent.MonthEvent());
        }
    }

    private void setCurrentDate(int year, int month)
    {
        this.mCurrentYear = year;
        this.mCurrentMonth = month;
    }

    private void intJumpDate()
    {
        this.jumpMonth = 0;
        this.jumpYear = 0;
    }

    private void setSelectedDate(int year, int month, int day)
    {
        this.mCurrentSelectedDay = day;
    }

    @Override
    public void OnItemClick(Date date)
    {
        LogManager.d(TAG, "OnItemClick date is " + date);
        // Only the day is kept; the year and month for playback come from the displayed month.
        setSelectedDate(mCalendarGridView.getYear(), mCalendarGridView.getMonth(), mCalendarGridView.getDay());
    }

    @Override
    public void OnLongPressClick(Date date)
    {
        LogManager.d(TAG, "OnLongPressClick date is " + date);
    }

    @Override
    public void onClickData(boolean hasVideo, boolean hasGps)
    {
        mGpsPlayButton.setEnabled(hasGps);
        mPlayButton.setEnabled(hasVideo);
        isHasVideo = hasVideo;
        // With no video on the clicked day, the selected channel drops to 0; otherwise it keeps
        // its value.
        mSelectedChannel = hasVideo ? mSelectedChannel : 0;

        if (mCarInfoEntity != null)
        {
            mCarInfoEntity.setHasGps(hasGps);
            mCarInfoEntity.setHasVideo(hasVideo);
        }
    }

    @Override
    public int bindLayout()
    {
        return R.layout.fragment_playbackback;
    }
}
