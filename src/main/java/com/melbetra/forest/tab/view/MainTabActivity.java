/*
 * Runs the main tabbed screen: a radio group of tabs swaps one fragment at a time (map, playback,
 * active safety, single-center video, settings) into a shared container, and a side drawer holds a
 * vehicle tree with a name search. queryCarList loads groups and the first page of cars in the
 * background, then fetches the remaining pages in parallel; when every page is counted, a
 * TreeLoadCompleted event hands mAllNodesList to the tree adapter, restores saved check marks and
 * subscribes status for newly seen vehicle ids. EventBus events arriving on the main thread mark
 * nodes online, refresh the tree, throttle resubscription and trigger logout. CUR_OPTION is the
 * state shared by all of this: it picks the fragment and decides what a tree click does.
 */
package com.melbetra.forest.tab.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.MangroveService;
import com.melbetra.forest.activesafe.view.ActiveSafetyFragment;
import com.melbetra.forest.adapter.CarListTreeAdapter;
import com.melbetra.forest.adapter.SearchCarAdapter;
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.ILoginBiz;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.listener.OnChangeGPSSubscribeListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.listener.OnToggleMenuListener;
import com.melbetra.forest.listener.OnTreeNodeClickListener;
import com.melbetra.forest.listener.TextWatcherImpl;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.monitor.entity.CargroupBean;
import com.melbetra.forest.monitor.view.MapFragment;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.setting.view.SettingsFragment;
import com.melbetra.forest.singleCenter.SingleCenterServerFragment;
import com.melbetra.forest.tab.viewmodel.TabViewModel;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.InputMethodManagerUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.TreeHelper;
import com.melbetra.forest.video.back.view.PlaybackFragment_back;
import com.melbetra.forest.video.back.view.RealPlaybackActivity;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabActivity extends BaseActivity implements OnLoadListener, OnToggleMenuListener,
        OnPlayBackListener, OnTreeNodeClickListener, TextView.OnEditorActionListener {

	private static final String TAG = MainTabActivity.class.getSimpleName();

	/**
	 * Current tab code; addFragment uses it to choose the fragment, and onClick uses it to choose
	 * whether a leaf click checks and GPS-subscribes, updates the playback grid or logs in to
	 * video. onDestroy resets it to the realtime tab.
	 */
	private int CUR_OPTION = OPTIONS_REALTIMES;
	/**
	 * Each fragment is added under one of these tags, so after the activity is recreated the
	 * helper methods can find the existing fragment with findFragmentByTag instead of building a
	 * second copy.
	 */
	private static final String PLAYBACK_TAG = "playBack";
	private static final String REALTIME_TAG = "realTime";
	private static final String REALVIDEO_TAG = "realvideo";
	private static final String SOFETY_TAG = "sofety";
	private static final String SETTING_TAG = "setting";
	/**
	 * Option codes matched by the switch in addFragment and by the checks in onClick.
	 */
	private static final int OPTIONS_REALTIMES = 1;
	private static final int OPTIONS_REALBACKLIST = 2;
	private static final int OPTIONS_SOFETY = 3;
	private static final int OPTIONS_REALVIDEO = 4;
	private static final int OPTIONS_SETTING = 5;
	@BindView(R.id.drawer_layout)
	public DrawerLayout mDrawerLayout;
	@BindView(R.id.rb_realtime)
	public RadioButton mRealTimeButton;
	@BindView(R.id.rb_sofety)
	public RadioButton mSofetyButton;
	@BindView(R.id.tab_radio_group)
	public RadioGroup mTabRadioGroup;
	/**
	 * Pull-to-refresh is disabled in initCarListTreeAdapter, so the tree reloads only through the
	 * refresh button.
	 */
	@BindView(R.id.car_listView)
	public PullToRefreshListView mTreeListView;
	@BindView(com.test.lakemvspplus.redforest.R.id.progress_view)
	public View mProgressView;
	/**
	 * Shown in place of the tree whenever the search text is not empty; see setSearchByKey.
	 */
	@BindView(R.id.car_search_listView)
	public ListView mSearchListView;
	@BindView(R.id.carlist_search_et)
	public EditText mSearchEditText;
	@BindView(R.id.carlist_search_imageview)
	public ImageView mSearchImageView;
	@BindView(R.id.carlist_refresh)
	public Button mRefreshButton;
	@BindView(R.id.rb_realback)
	public RadioButton mRealBackButton;
	@BindView(R.id.rb_realvideo)
	public RadioButton mRealVideoButton;
	@BindView(R.id.rb_setting)
	public RadioButton mSettingButton;

	private SearchCarAdapter mSearchCarAdapter;
	private MapFragment mMapFragment;
	private PlaybackFragment_back mPlaybackFragment;
	private ActiveSafetyFragment mActiveSafetyFragment;
	private SingleCenterServerFragment mRealVideoFragment;
	private SettingsFragment mMainSettingFragment;
	private CarListTreeAdapter<Node> mTreeAdapter;
	private FragmentManager mFragmentManager;
	private Disposable mSearchCarListDisposable;

	private ServerUtils mServerUtils = ServerUtils.getInstance();
	/**
	 * Collects group and vehicle nodes while pages arrive; queryCarList clears it at the start and
	 * treeLoadCompleted passes it to the adapter.
	 */
	private List<Node> mAllNodesList = new ArrayList();
	/**
	 * Vehicle or group id mapped to its name; initDatas reads it to drop repeated entries and
	 * queryCarList clears it with the node list.
	 */
	private Map<String,String> mAllNodeIdMap = new ConcurrentHashMap<String,String>();
	/**
	 * Vehicle ids put here only the first time addToList sees them; subscribeVehicleStatus sends
	 * exactly these ids.
	 */
	private Map<String, String> mCurrentSubscribingCarIdMap = new ConcurrentHashMap<>();
	/**
	 * Every vehicle id addToList has seen; queryCarList does not clear it, so it decides whether
	 * an id counts as new.
	 */
	private Map<String,String> mSubscribedCarIdMap = new ConcurrentHashMap<>();
	/**
	 * Replaced with the adapter's node list after each load; searches and onNewIntent read it from
	 * the main thread.
	 */
	private CopyOnWriteArrayList<Node> mTreeNodes = new CopyOnWriteArrayList<>();
	/**
	 * One list reused for every search: cleared and refilled by searchTreeList, then handed to the
	 * search adapter.
	 */
	private List<Node> mSearchNodes = new ArrayList<>();
	private ILoginBiz mLoginBiz = LoginBizImpl.getInstance();

	/**
	 * Milliseconds to wait before opening the drawer in openDrawLayout.
	 */
	private static final int DELAY_TIME = 50;
	/**
	 * Page size for car list requests; 7000 cars, for example, take 3 pages.
	 */
	private static final int SERACH_CARNUMS = 3000;
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares new presses
	 * against it.
	 */
	private long mBackDelayTime;
	/**
	 * Time of the last ReSubscribe event, whether or not that event caused a resubscription.
	 */
	private long mPreUploadHeartbeatTime = 0;
	private String mLastTag = REALTIME_TAG;
	/**
	 * The fragment now shown and its tag; addFragment hides it before picking the next one and
	 * then reassigns both.
	 */
	private BaseFragment mLastFragment;
	private OnChangeGPSSubscribeListener mSubscribeListener;
	/**
	 * Bound in doBusiness and unbound in onDestroy with this same object; its callbacks do
	 * nothing.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private TabViewModel mTabViewModel;
	/**
	 * Counts finished remaining pages in searchRemainCarList and goes back to 0 once it reaches
	 * the page total.
	 */
	private int mCountThread = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Pan mode shifts the window up for the keyboard instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);

		// Registers the @Subscribe methods below; onDestroy unregisters them.
		registerEventBus();
		initViewModel();
	}

	private void initViewModel() {
		mTabViewModel = ViewModelProviders.of(MainTabActivity.this).get(TabViewModel.class);

		// Each logout signal from the view model becomes a Logout event on the bus.
		mTabViewModel.getLogoutLiveData().observe(MainTabActivity.this, integer -> {
			EventBus.getDefault().post(new MessageEvent.Logout());
		});
	}

	/**
	 * Applies an online map to the nodes on an io thread, then posts TreeNotifyDataSetChanged on
	 * the main thread so the tree and any open search redraw. An empty node list returns at once,
	 * and the list returned by setNodeOnline is not used here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateNodesView(MessageEvent.TreeNodesEvent treeNodesEvent) {

		List<Node> nodes = treeNodesEvent.getNodes();
		if(nodes.size() == 0) return;

		Map<Integer, Integer> mOnlineMap = treeNodesEvent.getOnlineMap();
		for (Integer integer : mOnlineMap.keySet()) {
		}

		Disposable disposable = Observable.fromCallable(() -> {
			return TreeHelper.setNodeOnline(mOnlineMap, nodes);
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(treeNodes -> {
			EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged());
		}, throwable -> {
			LogManager.e("updateOlNodesView", throwable.getLocalizedMessage());
		});

		mCompositeDisposable.add(disposable);
	}

    /**
     * Redraws the tree and, while the search list is showing, reruns the search so its rows show
     * the new node states; does nothing before initCarListTreeAdapter has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void treeNotifyDataSetChanged(MessageEvent.TreeNotifyDataSetChanged notifyDataSetChanged) {
        if (mTreeAdapter == null) {
            return;
        }
		mTreeAdapter.notifyDataSetChanged();
		if(mSearchListView.getVisibility() == View.GONE)
			return;
		setSearchByKey(getSearchTextStr());
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void logoutTask(MessageEvent.LoginEvent event) {
		showLogoutDialogAlter();
	}

	/**
	 * Throttles resubscription. An event within 30100 ms of the previous one only records its
	 * time. For example, events at 0, 20000 and 45000 ms are all skipped, because each gap is
	 * measured from the event just before it. Only a gap over 30100 ms calls
	 * subscribeVehicleStatus. The first event always goes through, because the stored time starts
	 * at 0.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void reSubscribe(MessageEvent.ReSubscribe event) {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - mPreUploadHeartbeatTime <= 30100L) {
			mPreUploadHeartbeatTime = currentTimeMillis;
			return;
		}
		LogManager.d("reSubscribe", "reSubscribe .... "  + " time == " + (currentTimeMillis - mPreUploadHeartbeatTime));
		mPreUploadHeartbeatTime = currentTimeMillis;
		subscribeVehicleStatus();
	}

	/**
	 * In single-center mode, logs the device out on an io thread and recycles the video fragment
	 * on the main thread. The base logout below runs at once and does not wait for that work.
	 */
	@Override
	public void logoutToLogin(MessageEvent.Logout logout) {
		if (mGlobalDataUtils.isSingleCenterServer() && mRealVideoFragment != null) {
			Disposable disposable = Observable.fromCallable(() -> {
				return logoutDevice();
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(state -> {
						mRealVideoFragment.recycle();
					}, throwable -> {
						LogManager.e("logout", throwable.getLocalizedMessage());
					});
			mCompositeDisposable.add(disposable);
		}
		super.logoutToLogin(logout);
	}

	@Override
	public void logoutServer() {
		super.logoutServer();
		mServerUtils.recycle();
		mTabViewModel.logoutServer();
    }

	/**
	 * Case-sensitive substring match on node names over mTreeNodes. If the search adapter does not
	 * exist yet, the results stay in mSearchNodes and are not shown.
	 */
	private void searchTreeList(String owner) {
		mSearchNodes.clear();
		for (Node node : mTreeNodes) {
			if(node.getName().contains("9001")) {
				LogManager.e("searchTreeList", node.getName());
			}
			if (!node.getName().contains(owner))
				continue;
			mSearchNodes.add(node);
		}
		if (mSearchCarAdapter == null)
			return;
		mSearchCarAdapter.setSearchNodes(mSearchNodes);
	}

	@Override
	public void findViews() {
        setOptionSelector();
		setSingleCenterServerStatus();
		LogManager.e("isSingleCenterServer", "isSingleCenterServer is " + mGlobalDataUtils.isSingleCenterServer());

		mGlobalDataUtils.islogout = false; // 未退出

		// The field stays unfocusable until its first tap, which searchEdit handles by making it
		// focusable and opening the keyboard.
		mSearchEditText.setFocusable(false);
		mSearchEditText.addTextChangedListener(new MyTextWatcher());
		mSearchEditText.setOnEditorActionListener(this);
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				LogManager.d(TAG, "onDrawerOpened");
				EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				LogManager.d(TAG, "onDrawerClosed");
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				// When the user starts dragging the drawer, checkboxes are shown only on the
				// realtime tab and the tree is redrawn.
				if (newState == DrawerLayout.STATE_DRAGGING) {
					resetCheckboxStatus();
				}
				LogManager.d(TAG, "onDrawerStateChanged newState == " + newState);
			}
		});
		initCarListTreeAdapter();
	}

	private void resetCheckboxStatus() {
		GlobalDataUtils.getInstance().setShowCheckbox(OPTIONS_REALTIMES == CUR_OPTION);
		EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged());
	}

	private void setOptionSelector() {

        // An active safety port of -1 hides both the safety and playback tabs.
        mSofetyButton.setVisibility(-1 == mServerUtils.getActiveSafetyPort() ? View.GONE : View.VISIBLE);
        mRealBackButton.setVisibility(-1 == mServerUtils.getActiveSafetyPort() ? View.GONE : View.VISIBLE);

        setRadioButton(mRealTimeButton, R.drawable.btn_realtime_selector);
        setRadioButton(mRealBackButton, R.drawable.btn_realback_selector);
        setRadioButton(mSofetyButton, R.drawable.btn_sofety_selector);
		setRadioButton(mRealVideoButton, R.drawable.btn_realback_selector);
		setRadioButton(mSettingButton, R.drawable.btn_setting_selector);
	}

	private void setSingleCenterServerStatus() {
		// In single-center mode, only the video tab among the first four stays visible. It is
		// checked and CUR_OPTION is set to video, so the addFragment(CUR_OPTION) call in
		// doBusiness opens the video fragment. The programmatic check does not switch fragments,
		// because OnCheckedChangeListener ignores buttons that are not pressed.
		if (mGlobalDataUtils.isSingleCenterServer()) {
			mRealVideoButton.setVisibility(View.VISIBLE);
			mRealTimeButton.setVisibility(View.GONE);
			mRealBackButton.setVisibility(View.GONE);
			mSofetyButton.setVisibility(View.GONE);
			mRealVideoButton.setChecked(true);
			CUR_OPTION = OPTIONS_REALVIDEO;
		} else {
			mRealTimeButton.setChecked(true);
		}
	}

	/**
	 * With no "deviceId" extra, returns to the realtime map with the drawer unlocked. Otherwise it
	 * looks the device up in mTreeNodes and opens playback for that node.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String deviceId = intent.getStringExtra("deviceId");
		if (StringUtil.isEmpty(deviceId)) {
			CUR_OPTION = OPTIONS_REALTIMES;
			mRealTimeButton.setChecked(true);
			unLockDrawerLayout();
			addFragment(OPTIONS_REALTIMES);
		} else {
			onPlayBack(getNodeInfoById(deviceId, mTreeNodes));
		}
	}

	/**
	 * Applies the common icon settings to each tab button with the given selector drawable.
	 */
	private void setRadioButton(RadioButton button, int resId) {
		setRadioButton(button, resId, true, Integer.valueOf(80));
	}

	/**
	 * 添加Fragment
	 */
	private void addFragment(int option, Object... params) {

		// The helper methods below read mFragmentManager, so they must be reached only through
		// this method, which assigns it first.
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// The current fragment is hidden in the same transaction that adds or shows the next one.
		if (mLastFragment != null) {
			fragmentTransaction.hide(mLastFragment);
		}

		// Each helper reuses or creates its fragment and stores it in mLastFragment and mLastTag.
		// An unknown option leaves mLastFragment unchanged, so that fragment is hidden and shown
		// again in the same transaction.
		switch (option) {
		case OPTIONS_REALTIMES:
			addMapFragment();
			break;

		case OPTIONS_REALBACKLIST:
			addBackFragment(params);
			break;

		case OPTIONS_SOFETY:
			addActiveSafetyFragment();
			break;

		case OPTIONS_REALVIDEO:
			addSingleCenterFragment();
			break;

		case OPTIONS_SETTING:
			addSettingFragment();
			break;

		default:
			break;
		}

		// Reached only when no fragment has ever been chosen; the transaction is then left
		// uncommitted.
		if (mLastFragment == null) {
			return;
		}
		mLastFragment.setOnLoadListener(this);
		mLastFragment.setOnToggleMenuListener(this);
		mLastFragment.setOnPlayBackListener(this);

		// The first time, the fragment is added under its tag; after that it is only shown, which
		// keeps its state.
		if (!mLastFragment.isAdded()) {
			fragmentTransaction.add(R.id.main_container, mLastFragment, mLastTag);
		} else {
			fragmentTransaction.show(mLastFragment);
		}

		// Allows the commit after onSaveInstanceState, for example when onNewIntent or a
		// permission result switches tabs.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void addMapFragment() {
		// Lookup order: the cached field, then a fragment the manager restored under the tag, then
		// a new instance.
		if (mMapFragment == null) {
			mMapFragment = (MapFragment) mFragmentManager.findFragmentByTag(REALTIME_TAG);
			if (mMapFragment == null) {
				mMapFragment = new MapFragment();
			}
		}
		mLastFragment = mMapFragment;
		mLastTag = REALTIME_TAG;
	}

	private void addBackFragment(Object... params) {
		if (mPlaybackFragment == null) {
			mPlaybackFragment = (PlaybackFragment_back) mFragmentManager.findFragmentByTag(PLAYBACK_TAG);
			if (mPlaybackFragment == null) {
				// params[0] is used only when a new playback fragment is created; an existing one
				// ignores it, and onPlayBack then updates its grid instead.
				mPlaybackFragment = PlaybackFragment_back.getInstance(params.length == 0 ? null : (ConnectedCarInfoEntity) params[0]);
			}
		}
		mLastFragment = mPlaybackFragment;
		mLastTag = PLAYBACK_TAG;
	}

	private void addActiveSafetyFragment() {
		if (mActiveSafetyFragment == null) {
			mActiveSafetyFragment = (ActiveSafetyFragment) mFragmentManager.findFragmentByTag(SOFETY_TAG);
			if (mActiveSafetyFragment == null)
				mActiveSafetyFragment = new ActiveSafetyFragment();
		}

		mLastFragment = mActiveSafetyFragment;
		mLastTag = SOFETY_TAG;
	}

	private void addSingleCenterFragment() {
		if (mRealVideoFragment == null) {
			mRealVideoFragment = (SingleCenterServerFragment) mFragmentManager.findFragmentByTag(REALVIDEO_TAG);
			if (mRealVideoFragment == null)
				mRealVideoFragment = new SingleCenterServerFragment();
		}

		mLastFragment = mRealVideoFragment;
		mLastTag = REALVIDEO_TAG;
	}

	private void addSettingFragment() {
		if (mMainSettingFragment == null) {
			mMainSettingFragment = (SettingsFragment) mFragmentManager.findFragmentByTag(SETTING_TAG);
			if (mMainSettingFragment == null)
				mMainSettingFragment = new SettingsFragment();
		}
		mLastFragment = mMainSettingFragment;
		mLastTag = SETTING_TAG;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the checked cars and groups every time the screen leaves the foreground.
		saveCheckedCarNodes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CUR_OPTION = OPTIONS_REALTIMES;
		unbindService(mServiceConnection);
		unRegisterEventBus();
		GlobalDataUtils.getInstance().mSearchSafetyTime = 15;
	}

	@Override
	public void doBusiness(Context mContext) {
		queryCarList();
		setSearchAdapter();
		addFragment(CUR_OPTION);

		Intent intent = new Intent(this, MangroveService.class);
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

	private String getSearchTextStr() {
		return mSearchEditText.getText().toString();
	}

	@OnClick(R.id.carlist_search_imageview)
	public void searchByKey(View view) {
		if (mTreeAdapter == null)
			return;
		setSearchByKey(getSearchTextStr());
	}

	@OnClick(R.id.carlist_search_et)
	public void searchEdit(View view) {
		if (mSearchEditText.isFocusable())
			return;
		mSearchEditText.setFocusable(true);
		mSearchEditText.setFocusableInTouchMode(true);
		mSearchEditText.requestFocus();
		mSearchEditText.requestFocusFromTouch();
		InputMethodManagerUtils.openInputMethod(this, mSearchEditText);
	}

	@OnClick(R.id.carlist_refresh)
	public void refresh(View view) {
		queryCarList();
	}

	/**
	 * An empty key shows the tree and hides the search list. Typing "A1", for example, hides the
	 * tree and lists every node whose name contains "A1".
	 */
	private void setSearchByKey(String key) {

		boolean isEmpty = StringUtil.isEmpty(key);
		mSearchListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		mTreeListView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		searchTreeList(isEmpty ? "" : key);
	}

	public void toggleMenu(View view) {
		openDrawLayout();
		EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged());
	}

	/**
	 * Exit needs two back presses within 2000 ms. A press at t=0 shows the toast, a press at
	 * t=1500 sets the logout flag and kills the process, and a press at t=2500 would only show the
	 * toast again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - mBackDelayTime > 2000) {
				showToast(getString(R.string.main_exit));
				mBackDelayTime = System.currentTimeMillis();
			} else {
				SharedPreferencesUtil.getInstance().setLogout(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Request 15 is passed to the base class. Requests 1 and 2 post an event only when the
		// first permission is granted; a refused microphone gives the map its Intercom row back.
		if (requestCode == PermissionsChecker.REQUEST_CODE) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if (requestCode == PermissionsChecker.PERMISSONS_REQUEST_RECORD_AUDIO) {
			// An empty grantResults, as when the request is interrupted, takes the refused branch.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				eventPostMsg(new MessageEvent.MarkEvent(MessageEvent.MarkEvent.OPEN_TALK_TYPE, "talk"));
			} else {
				mMapFragment.permissionDenied();
			}
		} else if (requestCode == PermissionsChecker.PERMISSONS_REQUEST_STORAGE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				eventPostMsg(new MessageEvent.MarkEvent(MessageEvent.MarkEvent.OPEN_STORAGE_TYPE, "storage"));
			}
		}
	}

	@OnCheckedChanged({ R.id.rb_realback, R.id.rb_realtime, R.id.rb_realvideo, R.id.rb_setting, R.id.rb_sofety })
	public void OnCheckedChangeListener(CompoundButton button, boolean isChecked) {
		if (!isChecked || !button.isPressed()) {
			return;
		}
		switch (button.getId()) {
		case R.id.rb_realback:
			CUR_OPTION = OPTIONS_REALBACKLIST;
			unLockDrawerLayout();
			break;

		case R.id.rb_realtime:
			CUR_OPTION = OPTIONS_REALTIMES;
			unLockDrawerLayout();
			break;

		case R.id.rb_sofety:
			CUR_OPTION = OPTIONS_SOFETY;
			lockDrawerLayout();
			break;

		case R.id.rb_realvideo:
			CUR_OPTION = OPTIONS_REALVIDEO;
			unLockDrawerLayout();
			break;

		case R.id.rb_setting:
			CUR_OPTION = OPTIONS_SETTING;
			lockDrawerLayout();
			break;

		default:
			break;
		}

		addFragment(CUR_OPTION);
	}

	private void openDrawLayout() {
		// The marker-hiding event is posted even when the drawer is missing or already open; the
		// drawer itself opens after DELAY_TIME ms.
		EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
		if (mDrawerLayout == null)
			return;

		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			return;
		}
		mDrawerLayout.postDelayed(() -> mDrawerLayout.openDrawer(Gravity.START), DELAY_TIME);
	}

	private void closeDrawLayout() {
		if (mDrawerLayout == null)
			return;
		// Posted so that the close runs after the current click has been handled.
		mDrawerLayout.post(() -> mDrawerLayout.closeDrawer(Gravity.START));
	}

	private void lockDrawerLayout() {
		if (mDrawerLayout == null)
			return;
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	private void unLockDrawerLayout() {
		if (mDrawerLayout == null)
			return;
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void showLoadDialog() {
		// Sets the progress view to visible only if it is GONE.
		if (View.GONE == mProgressView.getVisibility()) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismissLoadDialog() {
		LogManager.d("dismissLoadDialog", "dismissLoadDialog");
		mProgressView.setVisibility(View.GONE);
	}

	@Override
	public void onCallback(int callback) {

	}

	@Override
	public void onToggleMenu(View v) {
		toggleMenu(v);
	}

	@Override
	public void onBackListener(ConnectedCarInfoEntity cenInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ConnectedCarInfoEntity", cenInfo);
		push(RealPlaybackActivity.class, bundle);
	}

	@Override
	public void onPlayBack(Node node) {
		ConnectedCarInfoEntity info = node2ConnectedCarInfoEntity(node);
		addFragment(OPTIONS_REALBACKLIST, info);
		CUR_OPTION = OPTIONS_REALBACKLIST;
		mRealBackButton.setChecked(true);

		if (mPlaybackFragment.isAdded()) {
			mPlaybackFragment.updateGridView(info);
		}
	}

	@Override
	public void onClick(Node node, int position, boolean isChecked) {
		if (node.isLeaf()) {
			if(isChecked) {
				clickedLeafShowFragment(node);
			}
			if(mGlobalDataUtils.isSingleCenterServer() && OPTIONS_REALVIDEO == CUR_OPTION) {
				loginSingleCenterServer(node);
				return;
			}

            if (OPTIONS_REALBACKLIST == CUR_OPTION) {
                push2Back(node);
            } else if (OPTIONS_REALTIMES == CUR_OPTION) {
            	if (mSubscribeListener != null) {
                    mSubscribeListener.onChangeGPSSubscribe(node, isChecked);
                }
            }
		} else {
			mTreeAdapter.getAllNodes();
		}
		saveCheckedCarNodes();
	}

    private void push2Back(Node node) {
        // An offline vehicle triggers a toast, but its grid is still filled.
        if (mPlaybackFragment != null) {
            ConnectedCarInfoEntity info = node2ConnectedCarInfoEntity(node);
            if(node.getOnline() == Node.OFFLINE)
                showToast(getString(R.string.map_tip_offline));
            mPlaybackFragment.updateGridView(info);
        }
    }

	/**
	 * On io threads it looks up the video address for the device, logs out the current device and
	 * then logs in with this vehicle's ids and the video IP and port. On the main thread it then
	 * loads the video fragment. The progress view is dismissed on both success and failure.
	 */
	private void loginSingleCenterServer(Node node) {
		showLoadDialog();

		ConnectedCarInfoEntity idEntity = node2ConnectedCarInfoEntity(node);

		Disposable disposable = Observable.fromCallable(() -> {
			mNetBiz.searchVideoAddressById(node.getDeviceId());
			return logoutDevice();
		})
		.subscribeOn(Schedulers.io())
		.flatMap(state -> Observable.fromCallable(()-> {
			return mLoginBiz.loginServer(idEntity.getVehicleId(), idEntity.getCarName(),
					mNetBiz.getVideoIp(), mNetBiz.getVideoPort(),
					idEntity.getLinkType(), idEntity.getPlateColorID(), null);
		}))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(state -> {
			mRealVideoFragment.initVideoData(idEntity);
			mRealVideoFragment.addVideoFragment();
			dismissLoadDialog();
		}, throwable -> {
			LogManager.e("loginSingleCenterServer", throwable.getLocalizedMessage());
			dismissLoadDialog();
		});
		mCompositeDisposable.add(disposable);
	}

    /**
     * Closes every open video before logging out and returns the logout status; the callers run it
     * on io threads and need mRealVideoFragment to be set.
     */
    final int logoutDevice() {
        mRealVideoFragment.closeAllVideo();
        return mLoginBiz.logout(null);
    }

	/**
	 * Stores checked cars and groups that have no checked car, along with the current user name
	 * and server IP; updateSubscribeCarList restores the checks only when both of those match.
	 */
	private void saveCheckedCarNodes() {
		 if (mTreeAdapter == null)
		 return;
		 Set<String> carNodes = mTreeAdapter.getCheckedCarNode();
		 Set<String> carGroups = mTreeAdapter.getCheckedCroupNoCarNode();

		 SharedPreferencesUtil.getInstance().putSubcribeCarList(carNodes);
		 SharedPreferencesUtil.getInstance().putSubcribeCarGroupList(carGroups);

		 SharedPreferencesUtil.getInstance().setUserName(mGlobalDataUtils.getUserName());
		 SharedPreferencesUtil.getInstance().setLoginIp(mGlobalDataUtils.getServerIP());

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (StringUtil.isNotEmpty(getSearchTextStr())) {
				mSearchImageView.performClick();
			}
			return true;
		}
		return false;
	}

	private void initCarListTreeAdapter() {
		mTreeAdapter = new CarListTreeAdapter<Node>(mTreeListView, getApplicationContext(), mAllNodesList,
				10);
		mTreeAdapter.setOnTreeNodeClickListener(this);
		mTreeListView.setAdapter(mTreeAdapter);
		mTreeListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void setCarListTreeAdapter(List<Node> mAllNodesList) {
		// setDatas and the restore of saved checks run on a new thread; notifyTreeNodes then runs
		// on the main thread.
		Disposable disposable = Observable.fromCallable(() ->{
			mTreeAdapter.setDatas(mAllNodesList);
			updateSubscribeCarList();
			return 0;
		})
		.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(__ -> {
			notifyTreeNodes();
		}, throwable -> {
			LogManager.e("setCarListTreeAdapter", throwable.getLocalizedMessage());
		});
		mCompositeDisposable.add(disposable);
	}

	/**
	 * After a load: attach the item listener, redraw, take the adapter's flattened nodes, give
	 * them to the map, re-enable refresh and subscribe new vehicles.
	 */
	private void notifyTreeNodes() {
		mTreeAdapter.setListViewOnItemListener(mTreeListView);
		EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged());
		mTreeNodes = mTreeAdapter.getAllNodes();
		setTreeNodes();
		setViewStatus();
		subscribeVehicleStatus();
	}

	private void setViewStatus() {
	    // 设置刷新按钮
		mRefreshButton.setBackgroundResource(R.drawable.refresh_icon);
		mRefreshButton.setEnabled(true);
		dismissLoadDialog();
	}

	/**
	 * Restores saved check marks only when the saved user name and login IP both equal the current
	 * ones. After a login to a different server, for example, nothing is restored.
	 */
	private void updateSubscribeCarList() {
		String userName = SharedPreferencesUtil.getInstance().getUserName();
		String user = mGlobalDataUtils.getUserName();

		String savedLoginIp = SharedPreferencesUtil.getInstance().getKeyLoginIp();
		String loginIp = mGlobalDataUtils.getServerIP();
		if (!userName.equals(user) || !savedLoginIp.equals(loginIp)) {
			return;
		}

		Set<String> carLists = SharedPreferencesUtil.getInstance().getSubscribeCarList();
		Set<String> carGroupLists = SharedPreferencesUtil.getInstance().getSubscribeCarGroupList();
		if (carLists != null && mTreeAdapter != null) {
			mTreeAdapter.updateCarListChecked(carLists);
		}
		if (carGroupLists != null && mTreeAdapter != null) {
			mTreeAdapter.updateCarGroupListChecked(carGroupLists);
		}

	}

	private void setTreeNodes() {
		// If the map fragment has not been created yet, the nodes are not passed to it here.
		if (mMapFragment == null)
			return;
		mMapFragment.setAllNodes(mTreeNodes);
	}

    /**
     * 获取所有节点对象
     */
    public List<Node> getTreeNodes() {
        return mTreeNodes;
    }

	/**
	 * Turns each car in the page into a node and adds vehicle ids not seen before to the
	 * subscribing map. A missing or empty car list adds nothing.
	 */
	private void addToList(CarListBean carListBean) {
		if (carListBean == null)
			return;
		List<CarListBean.Param.CarInfos> carList = carListBean.getParam().getCarInfos();
		if(null == carList || carList.size() == 0)
			return;
		for(int i = 0; i < carList.size(); i++) {
			CarListBean.Param.CarInfos carInfos = carList.get(i);
			String vehicleId = carInfos.getVehicleId();
			initDatas(vehicleId,
					carInfos.getGroupId(),
					carInfos.getVehicleLicense(),
					carInfos.getDeviceId(),
					Node.VHICLE,
					carInfos.getPlateColorId(),
					carInfos.getChannelNum(),
					carInfos.getVideoPort(),
					carInfos.getUapIp(),
					carInfos.getUapPort(),
					carInfos.getMrsIp(),
					carInfos.getMrsPort(),
					carInfos.getSimCardNo(),
					carInfos.getMrsSearchIp(),
					carInfos.getMrsSearchPort(),
					carInfos.getProtocol(),
					carInfos.getChassisNo(),
					carInfos.getEnableChannel()
			);
			if (!mSubscribedCarIdMap.containsKey(vehicleId)) {
				mCurrentSubscribingCarIdMap.put(vehicleId, vehicleId);
			}
			mSubscribedCarIdMap.put(vehicleId, vehicleId);
		}
	}

	private void setSearchAdapter() {
		mSearchCarAdapter = new SearchCarAdapter(this, mSearchNodes, R.layout.list_cars_item, mSearchListView);
		mSearchCarAdapter.setOnTreeNodeClickListener(this);
	}

    public void setSubscribeListener(OnChangeGPSSubscribeListener listener) {
        mSubscribeListener = listener;
    }

    private void clickedLeafShowFragment(Node node) {
		closeDrawLayout();
		if (OPTIONS_REALTIMES != CUR_OPTION)
			return;
		mTreeAdapter.checkNode(node, true);
	}

	private void initDatas(String carId, String parentId, String carName, String deviceId, int type, int plateColorID, int channelCount,
						   int videoPort, String uapIp, String uapPort, String mrsIp, String mrsPort, String simCardNo, String mrsSearchIp, int mrsSearchPort, int protocol, String chassisNo, int enableChannel) {
		Node node = new Node(carId, parentId, carName,
				deviceId, type, plateColorID,
				channelCount, videoPort, uapIp,
				uapPort, mrsIp, mrsPort, mGlobalDataUtils.getVideoTime(), simCardNo, mrsSearchIp, mrsSearchPort, protocol, chassisNo, enableChannel);

		// 已有同名且有通道的条目，跳过
		if (mAllNodeIdMap.containsKey(carId) && carName.equals(mAllNodeIdMap.get(carId)) && channelCount != 0) {
			LogManager.d("searchRemainCarList" , ", channelCount is " + channelCount);
			return;
		}
		mAllNodeIdMap.put(carId, carName);
		mAllNodesList.add(node);
	}

	/**
	 * Runs on a background thread. On a missing or failed response it dismisses the progress view
	 * on the UI thread and adds no group nodes.
	 */
	private void searchGroupList() {
		CargroupBean obj = mServerUtils.getCarGroups();

		if (obj == null || obj.getParam() == null || obj.getParam().getErrorCode() != 0) {
			runOnUiThread(this::dismissLoadDialog);
			return;
		}
		List<CargroupBean.Param.GroupList> groupLists = obj.getParam().getGroupList();
		for (int i = 0; i < groupLists.size(); i++) {
			CargroupBean.Param.GroupList groupList = groupLists.get(i);
			initDatas(groupList.getGroupId(), groupList.getParentId(), groupList.getGroupName(),
					"", Node.CARGROUP, -9, 0, 0,
					"", "", "", "", "", "", 0, 0, "", 0);
		}
	}

	/**
	 * A page index of -1 loads groups only and returns an empty bean. Any other index fetches that
	 * page of SERACH_CARNUMS cars. The index is copied into the bean for the log line in
	 * searchRemainCarList.
	 */
	private CarListBean searchCarList(int addTotal) {
		LogManager.d(TAG, "addTotal is " + addTotal + " thread = " + Thread.currentThread().getName());
		CarListBean carListBean = new CarListBean();
		if (-1 == addTotal) {
			searchGroupList();
		} else {
			carListBean = mServerUtils.getCarListbean(addTotal, SERACH_CARNUMS);
		}

		carListBean.pageIndex = addTotal;
		return carListBean;
	}

	private void queryCarList() {
		showLoadDialog();

		mAllNodesList.clear();
		mAllNodeIdMap.clear();
		mRefreshButton.setBackgroundResource(R.drawable.refresh_icon_default);
		mRefreshButton.setEnabled(false);
		// Cancels the first stage of a previous load, whose results would otherwise go into the
		// lists that were just cleared.
		if (mSearchCarListDisposable != null && !mSearchCarListDisposable.isDisposed()) {
			mSearchCarListDisposable.dispose();
		}
		mSearchCarListDisposable = Observable.fromCallable(() ->{
			searchGroupList();
			CarListBean carListBean = mServerUtils.getCarListbean(1, SERACH_CARNUMS);
			if(carListBean == null || carListBean.getParam() == null
					|| carListBean.getParam().getErrorCode() != 0) {
				runOnUiThread(this::dismissLoadDialog);
				return 0;
			} else {
                addToList(carListBean);
                int carInfoCount = carListBean.getParam().getCarInfoCount();
                // Rounds up: 7000 cars make 3 pages, 6000 make 2 and 0 make 0.
                int total = carInfoCount % SERACH_CARNUMS == 0 ? (carInfoCount / SERACH_CARNUMS) : ( carInfoCount/ SERACH_CARNUMS + 1);
                return total;
            }
		})
		.flatMap(num -> Observable.fromCallable(() -> {
			int nums = num;
			List<Integer> totals = new ArrayList<>();
			// Lists pages 2 through total; a total of 3 gives [2, 3]. A total of 0 or 1, or a
			// failed first page that returns 0, gives an empty list, and searchRemainCarList then
			// completes at once.
			for (int i = 2; i < nums + 1; i++) {
				totals.add(i);
            }
			return totals;
		}))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(it -> {
			searchRemainCarList(it);
		}, throwable -> {
			LogManager.e("queryCarList", throwable.getLocalizedMessage());
			setViewStatus();
		});
		mCompositeDisposable.add(mSearchCarListDisposable);
    }

    /**
     * Fetches each page on its own new thread. A page whose fetch throws is replaced by an empty
     * bean, so the error callback is not reached by fetch failures. When the last page is counted,
     * TreeLoadCompleted is posted; an empty list posts it at once.
     */
    final void searchRemainCarList(List<Integer> totals) {

		if (totals.size() == 0) {
			EventBus.getDefault().post(new MessageEvent.TreeLoadCompleted());
			return;
		}
		for (int i = 0; i < totals.size(); i++) {
			final int index = i;
			Observable.fromCallable(() -> {

				return searchCarList(totals.get(index));
			})
			.subscribeOn(Schedulers.newThread())
			.onErrorReturnItem(new CarListBean())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(carListBean -> {

				// A page with no param, or one that failed, is still counted toward completion, so
				// one empty or failed response does not stall the tree load.
				if(carListBean.getParam() != null) addToList(carListBean);
				LogManager.d("searchRemainCarList", "pageIndex == " + carListBean.pageIndex);
				// Each remaining page runs on its own thread, but this counter is only touched in
				// the main-thread callback, so it needs no lock.
				mCountThread++;
				if(mCountThread == totals.size()) {
					mCountThread = 0;
					EventBus.getDefault().post(new MessageEvent.TreeLoadCompleted());
				}
            }, throwable -> {
				LogManager.e("searchRemainCarList", throwable.getLocalizedMessage());
            });
        }
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void treeLoadCompleted(MessageEvent.TreeLoadCompleted completed) {
		setCarListTreeAdapter(mAllNodesList);
	}

	/**
	 * Skipped in single-center mode or when no id is pending. Both callables run on one new
	 * thread, one after the other, because each fromCallable finishes while merge subscribes to
	 * it. Online status is requested first, then GPS is removed and subscribed again after a 200
	 * ms pause.
	 */
	private void subscribeVehicleStatus() {

		if (mGlobalDataUtils.isSingleCenterServer()) {
			return;
		}

		Object[] carIds = mCurrentSubscribingCarIdMap.values().toArray();

		if (carIds.length == 0) {
			return;
		}

		Disposable disposable = Observable.merge(
				Observable.fromCallable(() -> {
					mNetBiz.startRecvDevOnline(carIds);
					return 0;
				}),
				Observable.fromCallable(() -> {
					mNetBiz.removeDynamicGpsSub(carIds);
					SystemClock.sleep(200);
					mNetBiz.dynamicGpsSub(carIds);
					return 0;
				}))
		.subscribeOn(Schedulers.newThread())
		.subscribe(__ -> {}, throwable -> LogManager.e("subscribeVehicleStatus", throwable.getLocalizedMessage()));
		mCompositeDisposable.add(disposable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A down touch closes the keyboard when mMangroveUtils.isShouldHideInput reports so for
		// the focused view, then dispatches normally. Other actions go to the window first and
		// fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (mMangroveUtils.isShouldHideInput(view, ev)) {
				InputMethodManagerUtils.closeInputMethod(this, view);
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_main_tab;
	}

	/**
	 * Reruns the search on every text change, so the list filters as the user types.
	 */
	private class MyTextWatcher extends TextWatcherImpl {

		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString();
			setSearchByKey(key);
		}

	}

}
