/*
 * Shows a paged, filterable list of active-safety alarms and lets the user open an alarm's
 * evidence, save it as a favourite or act on its vehicle. Every server search goes through
 * getListInfor, which sends the keyword, handling status, time window, offset and alarm type held
 * in fields to ActiveSafeViewModel. Replies come back through the LiveData observers registered in
 * initViewModel, and refreshComplete then fills mEvidenceDatas and advances offset. Filter
 * handlers reset paging with clearRequestData and usually move the window so it ends now, while
 * pull-up keeps the window and fetches the next offset. Opening evidence takes two requests in
 * turn, first the detail and then a GPS track, before EvidenceCenterActivity starts; the
 * favourites view replaces the list with entries stored in shared preferences.
 */
package com.melbetra.forest.activesafe.view;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.activesafe.viewmodel.ActiveSafeViewModel;
import com.melbetra.forest.adapter.CloseLoopAdapter;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.view.CustomDatePicker;
import com.melbetra.forest.listener.OnDealListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.monitor.view.TalkPopView;
import com.melbetra.forest.monitor.view.TextPopWindow;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.utils.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as listener for list rows, pull-to-refresh, the quick-handling window, the intercom and
 * text popups and the audio permission check, so several flows re-enter through these callbacks
 * and share the fields below.
 */
public class ActiveSafetyFragment extends BaseFragment implements CloseLoopAdapter.OnCloseLoopListener,
        PullToRefreshBase.OnRefreshListener2, OnLoadListener, OnDealListener,
        PermissionsChecker.PermissionCheckListener, FastDealWindow.OnFastDealListener {
    private static final String TAG = ActiveSafetyFragment.class.getSimpleName();
    /**
     * Rows requested per page; OFFSET_ADDNUM is also 30, so each page received moves offset by one
     * page.
     */
    private static final int PAGE_SIZE = 30;
    private static final int OFFSET_ADDNUM = 30;
    private static final int UN_PROCESSED = 0;//未处理
    private static final int ALL = 2;//所有
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
     */
    private static final int DAY_TIME = 24 * 60 * 60 * 1000;//24小时
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private CloseLoopAdapter mCloseLoopAdapter;
    /**
     * Rows currently displayed; this list is handed to the adapter when the adapter is created,
     * and later updates refill it in place and then call setCollect.
     */
    private List<PathMap> mEvidenceDatas = new ArrayList<>();
    /**
     * Copy of the last search result, kept so that leaving the favourites view can show it again
     * without a new request.
     */
    private List<PathMap> mSaveEvidenceDatas = new ArrayList<>();
    @BindView(R.id.et_search)
    public EditText mSearchEdit;
    @BindView(R.id.active_safety_listview)
    public PullToRefreshListView mRefreshListView;
    @BindView(R.id.checkbox_filter_handled)
    public CheckBox mFilterHandledBox;
    @BindView(R.id.rg_alarmtype)
    public RadioGroup mAlarmTypeRadioGroup;
    @BindView(R.id.radioGroup_time)
    public RadioGroup mTimeRadioGroup;
    @BindView(R.id.hs_alarm_type)
    public View mAlarmTypeView;
    @BindView(R.id.lay_search)
    public View mSearchLayout;
    private ActiveSafeViewModel mActiveSafeViewModel;
    /**
     * Only compared with 1 to decide whether a reply replaces the list or extends it; the rows the
     * server returns are chosen by offset.
     */
    private int mPageNum = 1;
    private int mHandleStatus = ALL;//处理状态
    /**
     * Row offset sent with each request; clearRequestData resets it to 0, and it rises by 30 after
     * each reply that leaves rows in the list.
     */
    private int offset = 0;
    /**
     * Query window bounds in DATE_FORMAT, set by setDefaultData or by the custom date pickers.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    private String mKeyWord = "";
    /**
     * Alarm-type filter sent to the server; -1 is the value the all-types button sets.
     */
    private int mAlarmType = -1;
    private MainTabActivity mMainTabActivity;
    private long durationTimeToday = DAY_TIME;
    private long durationTime7Days = durationTimeToday * 7;
    /**
     * Fifteen days; the month button and the custom-range limit both double it, giving thirty
     * days.
     */
    private long durationTimeMonth = durationTimeToday * 15;
    /**
     * Window length used whenever a search is recomputed to end now; 0xea60 * 15 = 900,000 ms.
     */
    private long mCurrentDurationTime = 0xea60 * 15L;//默认查询最近15分钟
    private CustomDatePicker startTimePicker;
    /**
     * Picker choices in "yyyy-MM-dd HH:mm" with no seconds; they are kept so that reopening a
     * picker starts at the previous choice.
     */
    private String mTempStartTime = "";
    private String mTempEndTime = "";
    /**
     * Evidence detail and list row carried from the detail reply to the GPS reply, which puts both
     * in the bundle.
     */
    private PathMap mPathMapDetail;
    private PathMap mPathMapInfor;
    /**
     * Row whose evidence was requested; it is read again when the detail reply arrives.
     */
    private int mCurrentPosition;
    /**
     * Car and button held between onInterCom and the permission callbacks, which receive neither
     * as arguments.
     */
    private ConnectedCarInfoEntity mCarInfoEntity;
    private PermissionsChecker mPermissionsChecker;
    private View mTriggerView;
    /**
     * Vehicle tree taken from the host activity; it is searched by vehicle id before the
     * quick-handling window opens.
     */
    private List<Node> mAllNodes = new ArrayList<>();
    /**
     * GPS track window, one hour on each side of the evidence start time.
     */
    private String mSearchMapStartTime = "";
    private String mSearchMapEndTime = "";
    /**
     * Suffix of the favourites keys, so each user sees only their own stored evidence.
     */
    private String mCurrentLoginUser = "";

    public ActiveSafetyFragment() {
    }

    /**
     * 更新显示收藏数据
     *
     * @param collect true显示  false不显示
     */
    private void notifyDataSetChanged(boolean collect) {
        LogManager.d(TAG, "notifyDataSetChanged");
        // The only refresh step is setCollect; the flag tells the adapter whether the rows are
        // shown as favourites.
        mCloseLoopAdapter.setCollect(collect);
    }

    private void initViewModel() {
        // The observers are bound to this fragment's lifecycle. They must be registered before any
        // search is sent, and doBusiness calls this first.
        mActiveSafeViewModel = ViewModelProviders.of(this).get(ActiveSafeViewModel.class);
        mActiveSafeViewModel.getSearchSafetyAlarmLiveData().observe(this, data -> refreshComplete(data));
        mActiveSafeViewModel.getHandleAlarmLiveData().observe(this, data -> afterHandleAlarm(data));
        mActiveSafeViewModel.getDetailLiveData().observe(this, data -> afterSearchActiveSafetyDetail(data));
        mActiveSafeViewModel.getGpsDetailLiveData().observe(this, data -> afterSearchGpsDetail(data));
    }

    final void afterHandleAlarm(HttpMsg msg) {
        if (msg == null)
            return;
        // A what of -1 marks failure. On success the list is reloaded from the current time, from
        // its first page.
        if (msg.getWhat() == HttpMsg.FAILURE) {
            showToast(msg.getMsg().toString());
        } else {
            LogManager.d(TAG, msg.toString());
            // The list is reloaded with the window ending now, so the row just handled shows its
            // new state.
            clearRequestData();
            searchByTimeAndAlarmType(true);
        }
    }

    /**
     * 证据详情
     *
     * @param msg detail
     */
    final void afterSearchActiveSafetyDetail(HttpMsg msg) {
        if (msg == null)
            return;
        if (msg.getWhat() == HttpMsg.SUCCESS) {
            // The reply holds the evidence under "result"; if it has no uuid there, the evidence
            // is treated as missing.
            PathMap inforGroup = new PathMap(msg.getMsg().toString());
            PathMap pathMap = inforGroup.getPathMap("result");
            if (pathMap.get("uuid") == null) {
                dismissLoadDialog();
                showToast(getString(R.string.tip_evidence_notexist));
                return;
            }
            // Row chosen in safetyCenterListener; its vehicleId drives the track query.
            mPathMapInfor = mEvidenceDatas.get(mCurrentPosition);
            mPathMapDetail = inforGroup.getPathMap("result");
            // Must run before the GPS request, which reads the window fields set here. If the
            // detail has no startTime, the previous window is reused, or the empty strings on
            // first use.
            searchGpsTime(mPathMapDetail);
            mActiveSafeViewModel.searchActiveSafetyGpsDetail(mPathMapInfor.getString("vehicleId"),
                    mSearchMapStartTime, mSearchMapEndTime);
        } else {
            dismissLoadDialog();
            showToast(msg.getMsg().toString());
        }
    }

    /**
     * 轨迹查询结果，跳转证据中心
     *
     * @param msg gps detail
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    final void afterSearchGpsDetail(HttpMsg msg) {
        // Runs before the null check because this is the last step of the chain, so the loading
        // dialog from safetyCenterListener closes here.
        dismissLoadDialog();
        if (msg == null)
            return;
        if (msg.getWhat() == HttpMsg.SUCCESS) {
            PathMap inforGroup = new PathMap(msg.getMsg().toString());
            List<PathMap> mapListLocation = inforGroup.getList("result", PathMap.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pathMapDetail", mPathMapDetail);
            bundle.putSerializable("pathMap", mPathMapInfor);
            // The cast lets the track list go into the bundle; it throws if getList returns a list
            // type that is not Serializable.
            bundle.putSerializable("mapListLocation", (Serializable) mapListLocation);
            push(EvidenceCenterActivity.class, bundle);
        } else {
            showToast(msg.getMsg().toString());
        }
    }

    /**
     * 查询轨迹时间段 前后一小时
     *
     * @param inforGroup evidenceInfor
     */
    private void searchGpsTime(PathMap inforGroup) {
        String startTime = inforGroup.getString("startTime");
        if (startTime == null)
            return;
        // 3,600,000 ms is one hour, so a start of "… 10:00:00" gives a track window from 09:00:00
        // to 11:00:00.
        long endTime = DateUtils.addTime(startTime, DATE_FORMAT, 3600000L);
        long startGpsTime = DateUtils.subTime(startTime, DATE_FORMAT, 3600000L);
        mSearchMapEndTime = DateUtils.longToString(endTime, DATE_FORMAT);
        mSearchMapStartTime = DateUtils.longToString(startGpsTime, DATE_FORMAT);
    }


    /**
     * 上下拉完成
     */
    final void refreshComplete(HttpMsg msg) {
        if (msg.getWhat() == HttpMsg.SUCCESS) {
            LogManager.d(TAG, msg.getMsg().toString());
            PathMap evidenceInfor = new PathMap(msg.getMsg().toString());
            // A first-page reply replaces the rows, and later pages append to them.
            if (mPageNum == 1) {
                mEvidenceDatas.clear();
            }
            List<PathMap> results = evidenceInfor.getList("result", PathMap.class);
            // An empty reply to a later page leaves the existing rows and views as they are.
            if (results != null && !results.isEmpty()) {
                dealData(results);
                hideView(R.id.linear_empty);
                showView(R.id.active_safety_listview);
                setLoopAdapter(false);
            }
            // The copy is taken after every successful reply, including an empty first page, so
            // evidenceCenter sees the latest result.
            mSaveEvidenceDatas.clear();
            mSaveEvidenceDatas.addAll(mEvidenceDatas);
            if (mEvidenceDatas.size() == 0) {
                showView(R.id.linear_empty);
                hideView(R.id.active_safety_listview);
            } else {
                // Example: offset goes 0 → 30 after the first page and → 60 after the second. An
                // empty later page still advances it, because the test is on the whole list.
                offset = offset + OFFSET_ADDNUM;
            }
        } else {
            LogManager.d(TAG, msg.getMsg().toString());
            showView(R.id.linear_empty);
            hideView(R.id.active_safety_listview);
            showToast(msg.getMsg().toString());
        }
        // Both steps run on success and on failure, so the spinner and the pull indicator close
        // either way.
        dismissLoadDialog();
        mRefreshListView.onRefreshComplete();
    }

    @SuppressWarnings("deprecation")
    void setPTRText(PullToRefreshBase ptr) {
        // The mode is BOTH while the labels are set, so header and footer both get them; it is
        // then narrowed to pull-from-start, and setLoopAdapter widens it again once rows exist.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = ptr.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.MJRefreshHeaderIdleText));
        startLabels.setRefreshingLabel(getResources().getString(R.string.MJRefreshHeaderRefreshingText));
        startLabels.setReleaseLabel(getResources().getString(R.string.MJRefreshHeaderPullingText));
        ILoadingLayout endLabels = ptr.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.MJRefreshBackFooterIdleText));
        endLabels.setRefreshingLabel(getResources().getString(R.string.MJRefreshBackFooterRefreshingText));
        endLabels.setReleaseLabel(getResources().getString(R.string.MJRefreshBackFooterPullingText));
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void dealData(List<PathMap> results) {
        for (PathMap evidence : results) {
            // Rows with no image get a fixed placeholder image address before they are added.
            if (StringUtil.isEmpty(evidence.getString("img"))) {
                evidence.put("img", "http://www.ynszxc.gov.cn/Templates/Default/XZ/images/pic.jpg");
            }
            mEvidenceDatas.add(evidence);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // doBusiness uses mMainTabActivity, so the fragment must be hosted by a MainTabActivity.
        if (context instanceof MainTabActivity) {
            mMainTabActivity = (MainTabActivity) context;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_active_safety;
    }

    @Override
    public void initViews(View view) {
        // Sets only the checked state to match mAlarmType's initial -1; RadioGroup.check does not
        // fire the click handler, so no search starts here.
        mAlarmTypeRadioGroup.check(R.id.rb_alarmtype_all_type);
        setPTRText(mRefreshListView);
    }

    private void setLoopAdapter(boolean collect) {
        // The first call creates the adapter over mEvidenceDatas and enables both pull directions;
        // later calls only refresh through setCollect.
        if (mCloseLoopAdapter == null) {
            mCloseLoopAdapter = new CloseLoopAdapter(getActivity(), mEvidenceDatas);
            mCloseLoopAdapter.setOnCloseLoopListener(this);
            mRefreshListView.setAdapter(mCloseLoopAdapter);
            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            notifyDataSetChanged(collect);
        }
    }

    private void setDefaultData(long duration) {
        mEndTime = DateUtils.getCurrentTime();
        // Example: a duration of 900,000 ms and an end of "… 10:15:00" give a start of "…
        // 10:00:00".
        mStartTime = getStartTime(mEndTime, duration);
    }

    private void setPullUpDate(String startTime) {
        // Moves the window back so it ends where startTime was, keeping the current length.
        mEndTime = startTime;
        mStartTime = getStartTime(mEndTime, mCurrentDurationTime);
    }

    private void clearRequestData() {
        // Resets paging only; each caller decides whether the time window moves.
        mPageNum = 1;
        offset = 0;
    }

    private String getStartTime(String endTime, long duration) {
        long subTime = DateUtils.subTime(endTime, DATE_FORMAT, duration);
        return DateUtils.longToString(subTime, DATE_FORMAT);
    }

    private void addListeners() {
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's search action reloads with the new keyword but keeps the current time
            // window, unlike the search icon. Returning false leaves the default editor handling
            // in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mKeyWord = v.getText().toString();
                clearRequestData();
                getListInfor();
            }
            return false;
        });
        mRefreshListView.setOnRefreshListener(this);
        mFilterHandledBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked shows only unprocessed alarms (0); unchecked shows all of them (2).
            mHandleStatus = isChecked ? UN_PROCESSED : ALL;
            clearRequestData();
            getListInfor();
        });
    }

    @OnClick(R.id.btn_evidence_center)
    public void evidenceCenter(View view) {
        // Restores the search controls and both pull directions that favorite turned off.
        setViewVisibility(View.VISIBLE);
        mRefreshListView.setOnRefreshListener(this);
        mEvidenceDatas.clear();
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // With a saved result, the rows are rebuilt locally with no request; otherwise a fresh
        // search runs with the window ending now.
        if (mSaveEvidenceDatas.size() != 0) {
            dealData(mSaveEvidenceDatas);
            hideView(R.id.linear_empty);
            setLoopAdapter(false);
        } else {
            setDefaultData(mCurrentDurationTime);
            clearRequestData();
            getListInfor();
        }
    }

    @OnClick(R.id.btn_favorite)
    public void favorite(View view) {
        mEvidenceDatas.clear();
        setViewVisibility(View.GONE);
        // Favourites are local, so paging and pull-to-refresh are turned off.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        Map evidenceMap = SharedPreferencesUtil.getInstance().getEvidenceMap();
        // Stored favourites are read from shared preferences and turned into rows for the current
        // user.
        List<PathMap> evidenceList = mMangroveUtils.map2List(evidenceMap, mCurrentLoginUser);
        // With no favourites, the list is cleared and the adapter is told, but the empty view is
        // not shown.
        if (evidenceList != null && !evidenceList.isEmpty()) {
            dealData(evidenceList);
            hideView(R.id.linear_empty);
            showView(R.id.active_safety_listview);
            setLoopAdapter(true);
        } else if (mCloseLoopAdapter != null) {
            notifyDataSetChanged(true);
        }
    }

    @OnClick(R.id.linear_empty)
    public void linearEmpty(View view) {
        // Tapping the empty view retries the search with the window ending now.
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rbtn_7days)
    public void sevenDaySearch(View view) {
        mCurrentDurationTime = durationTime7Days;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rbtn_1month)
    public void monthSearch(View view) {
        // 15 days doubled, so the window covers the last 30 days.
        mCurrentDurationTime = durationTimeMonth * 2;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    /**
     * 上下拉刷新
     *
     * @param isPullDown true 下拉刷新
     */
    private void searchByTimeAndAlarmType(boolean isPullDown) {
        // Pull-up keeps the window of the first page: offset, advanced by each page shown, picks
        // the next page of it (moving the window's end to the last row as well skipped a page).
        if (isPullDown) {
            setDefaultData(mCurrentDurationTime);
        }
        getListInfor();
    }

    @OnClick(R.id.rbtn_self)
    public void selfSearch(View view) {
        showStartTimePicker();
    }

    @OnClick(R.id.evidence_search_imageview)
    public void searchEvidence(View view) {
        // Moves the window to end now, resets paging and takes the keyword from the search box
        // before searching.
        setDefaultData(mCurrentDurationTime);
        clearRequestData();
        mKeyWord = mSearchEdit.getText().toString();
        getListInfor();
    }

    /**
     * 选择起始时间
     */
    private void showStartTimePicker() {
        // The start picker's upper bound is today at 00:00.
        String selectTime = getSelectTime(true);
        startTimePicker = new CustomDatePicker(getActivity(), "2018-01-01 00:00", selectTime);
        startTimePicker.setHandler(mTempStartTime -> {
            long startTime = DateUtils.stringToLong(mTempStartTime, "yyyy-MM-dd HH:mm");
            long endTime = DateUtils.stringToLong(selectTime, "yyyy-MM-dd HH:mm");
            // A start more than 30 days before that bound is rejected: today 00:00 minus 31 days
            // fails, while minus 29 days passes.
            if (startTime + durationTimeMonth * 2 < endTime) {
                showToast(R.string.datetime_tip_error);
            } else {
                // The lambda parameter hides the field, so this. is needed; an accepted start then
                // opens the end picker.
                this.mTempStartTime = mTempStartTime;
                showEndTimePicker();
            }
        });
        startTimePicker.showSpecificTime(true);
        startTimePicker.setIsLoop(true);
        startTimePicker.setRigthText(getResources().getString(R.string.datetime_nextstep));
        String startTime = mTempStartTime.isEmpty() ? selectTime : mTempStartTime;
        startTimePicker.show(startTime, false);
    }

    /**
     * 选择结束时间
     */
    private void showEndTimePicker() {
        // The end picker allows times up to tomorrow at 00:00, so the whole of today can be
        // covered.
        String selectTime = getSelectTime(false);
        CustomDatePicker endTimePicker = new CustomDatePicker(getActivity(), "2018-01-01 00:00", selectTime);
        endTimePicker.setHandler(mTempEndTime -> {
            long endTime = DateUtils.stringToLong(mTempEndTime, "yyyy-MM-dd HH:mm");
            long maxTime = DateUtils.stringToLong(selectTime, "yyyy-MM-dd HH:mm");
            long startTime = DateUtils.stringToLong(this.mTempStartTime, "yyyy-MM-dd HH:mm");
            // Only an end earlier than the start is rejected; an end equal to the start passes.
            if (endTime < startTime) {
                showToast(R.string.datetime_tip_error);
            } else {
                this.mTempEndTime = mTempEndTime;
                // startTimePicker is the field saved by showStartTimePicker, so both dialogs close
                // together.
                startTimePicker.dismiss();
                endTimePicker.dismiss();
                // Seconds are added to match DATE_FORMAT, so "… 08:30" becomes "… 08:30:00".
                mStartTime = StringUtil.mergeMutableArgs("", mTempStartTime, ":00");
                mEndTime = StringUtil.mergeMutableArgs("", this.mTempEndTime, ":00");
                clearRequestData();
                getListInfor();

            }
        });
        endTimePicker.showSpecificTime(true);
        endTimePicker.setIsLoop(true);
        endTimePicker.setLeftText(getString(R.string.datetime_prestep));
        String endTime = mTempEndTime.isEmpty() ? selectTime : mTempEndTime;
        endTimePicker.show(endTime, false);
    }

    private String getSelectTime(boolean isStart) {
        StringBuilder selectTime = new StringBuilder();
        // Builds "yyyy-MM-dd 00:00" from today's date; Calendar months start at 0, hence the +1.
        // Example: on day 5 the start value ends in "-05 00:00" and the end value in "-06 00:00".
        Calendar calendar = Calendar.getInstance();
        selectTime.append(calendar.get(Calendar.YEAR)).append("-").
                append(String.format(Locale.getDefault(), "%02d-", calendar.get(Calendar.MONTH) + 1));
        int day = isStart ? calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH) + 1;
        selectTime.append(String.format(Locale.getDefault(), "%02d 00:00", day));
        return selectTime.toString();
    }

    @Override
    public void doBusiness(Context mContext) {
        // Observers are registered first so the reply to the first search below is received; the
        // user name is read before any favourites action needs it.
        initViewModel();
        mCurrentLoginUser = mGlobalDataUtils.getUserName();
        mPermissionsChecker = mMainTabActivity.getPermissionsChecker();
        mAllNodes = mMainTabActivity.getTreeNodes();
        addListeners();
        // The first load covers the default fifteen-minute window ending now.
        searchByTimeAndAlarmType(true);
    }

    private void getListInfor() {
        // The spinner shown here is closed in refreshComplete.
        showLoadDialog();
        mActiveSafeViewModel.searchSafetyAlarmList(mKeyWord, mHandleStatus, mStartTime,
                mEndTime, offset, PAGE_SIZE, mAlarmType);
    }

    @Override
    public void safetyCenterListener(int position) {
        // Only rows whose hasEvidence is 1 start the detail request; the others get a toast.
        boolean isEvidence = (mEvidenceDatas.get(position).getInt("hasEvidence") == 1);
        if (!isEvidence) {//无证据
            showToast(R.string.evidence_none);
            return;
        }
        mCurrentPosition = position;
        // The dialog stays open until afterSearchActiveSafetyDetail fails or afterSearchGpsDetail
        // runs.
        showLoadDialog();
        mActiveSafeViewModel.searchActiveSafetyDetail(mEvidenceDatas.get(position).getString("uuid"));
    }

    @Override
    public void fastDealListener(int position, View triggerView, boolean isFavoriteEvidence) {
        PathMap pathMap = mEvidenceDatas.get(position);
        if (isFavoriteEvidence) {
            Map newEvidenceMap = SharedPreferencesUtil.getInstance().getEvidenceMap();
            // Keys join the alarm uuid and the current user name with "_", e.g. "abc" and "u1"
            // give "abc_u1".
            String evidenceKey = pathMap.getString("uuid") + "_" + mCurrentLoginUser;
            newEvidenceMap.remove(evidenceKey);
            SharedPreferencesUtil.getInstance().putEvidenceMap(newEvidenceMap);
            //更新收藏后的界面
            mEvidenceDatas.remove(position);
            setLoopAdapter(true);
        } else {
            String vehicleId = pathMap.getString("vehicleId");
            Node node = getNodeInfoById(vehicleId, mAllNodes);
            // Vehicles not found in the tree get no window.
            if (node == null)
                return;
            ConnectedCarInfoEntity entity = mMainTabActivity.node2ConnectedCarInfoEntity(node);
            // The uuid is set on the entity so that onStartDeal can send it back.
            entity.setUuid(pathMap.getString("uuid"));
            FastDealWindow mWindow = new FastDealWindow(mMainTabActivity, entity);
            mWindow.showPopupWindow(triggerView);
            // The window reports the chosen action back through onStartDeal.
            mWindow.setOnFastDealListener(this);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // mPageNum rises above 1 so the reply is appended; the request itself is placed by offset.
        mPageNum++;
        searchByTimeAndAlarmType(false);
    }

    private void setViewVisibility(int visible) {
        mSearchLayout.setVisibility(visible);
        mAlarmTypeView.setVisibility(visible);
    }

    @Override
    public void showLoadDialog() {
        showLoading();
    }

    @Override
    public void dismissLoadDialog() {
        dismissLoading();
    }

    @Override
    public void onStartDeal(ConnectedCarInfoEntity entity, HandleType handleType) {
        String uuid = entity.getUuid();
        String vehicleId = entity.getVehicleId();
        // The result comes back through afterHandleAlarm, which reloads the list on success.
        mActiveSafeViewModel.handAlarmMsg(uuid, vehicleId, mGlobalDataUtils.getUserId(), handleType.get());
    }

    @Override
    public void permissionAccess(String permission) {
        // Uses the car and the trigger view stored by onInterCom.
        TalkPopView mTalkPopView = new TalkPopView(mMainTabActivity, mCarInfoEntity);
        mTalkPopView.setOnLoadListener(this);
        mTalkPopView.setOnDealListener(this);
        mTalkPopView.showPopupWindow(mTriggerView);
    }

    @Override
    public void permissionDenied() {
        // Re-enables the trigger button saved by onInterCom, if there is one.
        if (mTriggerView != null)
            mTriggerView.setEnabled(true);
    }

    @Override
    public void onInterCom(View triggerView, ConnectedCarInfoEntity carInfoEntity) {
        if (!carInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        mCarInfoEntity = carInfoEntity;
        mTriggerView = triggerView;
        // The checker answers through permissionAccess or permissionDenied.
        mPermissionsChecker.doCheck(mMainTabActivity, Manifest.permission.RECORD_AUDIO, this);
    }

    @Override
    public void onSendText(ConnectedCarInfoEntity carInfoEntity) {
        if (!carInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        TextPopWindow mTextPopWindow = new TextPopWindow(mMainTabActivity, carInfoEntity);
        mTextPopWindow.setOnLoadListener(this);
        mTextPopWindow.setOnDealListener(this);
        mTextPopWindow.showPopupWindow();
    }


    @OnClick(R.id.rb_alarmtype_all_type)
    public void searchByAllType(View view) {
        // Each alarm-type button stores its code and reloads from the first page with the window
        // ending now; -1 selects no single type.
        mAlarmType = -1;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_forward_collision)
    public void searchByForwardCollision(View view) {
        // Same pattern as searchByAllType, with this button's code sent as the filter.
        mAlarmType = 180;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_vehicle_deviation)
    public void searchByVehicleDeviation(View view) {
        mAlarmType = 181;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_early_vehicle_distance)
    public void searchByEarchVehicleDistance(View view) {
        mAlarmType = 182;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_pedestrian_collision)
    public void searchByPedestrianCollision(View view) {
        mAlarmType = 184;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_change_early)
    public void searchByChangeEarly(View view) {
        mAlarmType = 185;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_fatigue_driving)
    public void searchByFatigueDriving(View view) {
        mAlarmType = 186;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_callphone)
    public void searchByCallPhone(View view) {
        mAlarmType = 187;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_smoking)
    public void searchBySmoking(View view) {
        mAlarmType = 188;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_distraction)
    public void searchByDistraction(View view) {
        mAlarmType = 189;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.rb_alarmtype_abnormal)
    public void searchByAbnormal(View view) {
        mAlarmType = 190;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick(R.id.btn_active_safety_custom)
    public void showTimerSelect(View view) {
        TimeSelectDialog dialog = new TimeSelectDialog();
        dialog.show(getFragmentManager(), "showTimerSelect");
        dialog.setOnTimeSelectListener(minute -> {
            // minute * 1.0f / 60 * 60 * 60 * 1000 equals minute × 60,000 ms; it is computed in
            // float and then truncated, so 30 gives 1,800,000 ms.
            long duration = (long) (minute * 1.0f / 60 * 60 * 60 * 1000);
            mCurrentDurationTime = duration;
            clearRequestData();
            searchByTimeAndAlarmType(true);
        });
    }
}
