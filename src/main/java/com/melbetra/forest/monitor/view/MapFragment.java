/*
 * Shows checked vehicle-tree nodes as markers on a map inside MainTabActivity and keeps them in
 * step with vehicle reports that arrive over EventBus. Incoming Node data becomes RMGPSData, is
 * sorted into per-batch add and update maps, and is pushed to the map utility by addOrUpdateGps,
 * while mCurrentAllRmGpsDataMap tracks every vehicle this fragment has placed. A one-minute timer
 * and the VehicleStatus event both sweep the node list and drop markers for vehicles that are
 * unchecked or have no position. Selecting a vehicle, by marker click or tree subscription, sets
 * mCurrentCheckedDeviceId, draws an outer overlay, opens a MarkPopWindow and requests an address
 * whose reply fills that window. The popup's callbacks lead to live video through MapViewModel
 * login results, playback, intercom after an audio permission check, or text sending.
 */
package com.melbetra.forest.monitor.view;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.OnChangeGPSSubscribeListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.monitor.model.MapBaseUtils;
import com.melbetra.forest.monitor.viewmodel.MapViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.video.real.RealVideoActivity;
import com.symetia.baidumapsdk.BaseMapBDUtil;
import com.symetia.rmmapdemo.api.OnMyMarkerClickListener;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 地图显示, 计时器轮循1分钟更新车辆的在线离线状态
 */

public class MapFragment extends BaseFragment implements MarkPopWindow.OnRefreshListener,
        OnChangeGPSSubscribeListener, ServerUtils.OnHttpListener, OnLoadListener,
        PermissionsChecker.PermissionCheckListener, RmMapView.OnMyMapTouchListener, OnMyMarkerClickListener,
        RmMapView.onMapStatusChangeListener {
    private static final String TAG = "MapFragment";
    /**
     * Initial delay and period of the marker sweep timer, in milliseconds, so the first sweep runs
     * one minute after the timer starts.
     */
    private static final int DELAY_TIME = 60 * 1000;
    /**
     * Sentinel meaning no vehicle is selected; every comparison against mCurrentCheckedDeviceId
     * checks for it before removing an overlay.
     */
    private static final String DEFAULT_ID = "-1";
    @BindView(R.id.bmapView)
    public RmMapView mRmMapView;
    protected BaseMapBDUtil mBaseInfoMap;
    /**
     * Id of the vehicle whose outer overlay and popup are shown; it is reset to DEFAULT_ID on
     * pause, on a new tree subscription and when the overlay is hidden.
     */
    private String mCurrentCheckedDeviceId = DEFAULT_ID;
    private ServerUtils mServerUtils = ServerUtils.getInstance();
    private MapBaseUtils mMapBaseUtils = MapBaseUtils.getInstance();

    private boolean isRegisterLoginModel = false;
    /**
     * Last handled click time per vehicle id, used to ignore repeat marker clicks within one
     * second.
     */
    private Map<String, Long> mClickTimeMap = new ConcurrentHashMap<>();
    /**
     * Every vehicle's RMGPSData that this fragment has put on the map; a vehicle must be in here
     * before a sweep will remove it.
     */
    private Map<String, RMGPSData> mCurrentAllRmGpsDataMap = new ConcurrentHashMap<>();
    /**
     * Batch of vehicles that have no marker yet; callers clear it before a batch and
     * addOrUpdateGps sends it to the map.
     */
    private Map<String, RMGPSData> mCurrentAddRmGpsDataMap = new ConcurrentHashMap<>();
    /**
     * Batch of vehicles that already have a marker and only need new GPS data.
     */
    private Map<String, RMGPSData> mCurrentUpdateRmGpsDataMap = new ConcurrentHashMap<>();
    private String mCurCarId;
    /**
     * Set when the fragment itself moves the map, so the next onMapStatusChange skips saving the
     * location once.
     */
    private boolean isClickMapMarker = false;
    private MainTabActivity mainTabActivity;
    private MarkPopWindow mMarkPopWindow;
    private Disposable mUpdateDisposable;
    private Disposable mOlDisposable;
    private MapViewModel mMapViewModel;
    private ConnectedCarInfoEntity mInfoEntity;
    private ConnectedCarInfoEntity mCarInfoEntity;
    private Node mCurrentNode;

    private PermissionsChecker mPermissionsChecker;
    private View mTriggerView;
    private CopyOnWriteArrayList<Node> mAllNodes;

    /**
     * 是否为 S17 设备
     */
    private boolean isS17Device;

    /**
     * Subscribes to the login result only once, because each observe call would add another
     * observer that starts the video activity again.
     */
    private void registerLoginViewModel() {
        if (isRegisterLoginModel) {
            return;
        }
        isRegisterLoginModel = true;
        // isS17Device is assigned here, so onPlayVideo must call this method before it reads the
        // flag to choose the login path.
        isS17Device = mServerUtils.isS17();
        LiveData<Integer> loginResultLiveData = mMapViewModel.getLoginResultLiveData();
        LiveData<Integer> loginLiveData = isS17Device ?
                mMapViewModel.getS17LoginResultLiveData() : loginResultLiveData;
        // The observer is tied to this fragment's lifecycle; results that arrive while the
        // fragment is not visible, or null values, are dropped without dismissing the loading
        // dialog.
        loginLiveData.observe(this, integer -> {
            if (!isVisible() || null == integer) {
                return;
            }
            dismissLoadDialog();
            // Any non-zero result is a failed device connection; only zero opens the video screen.
            if (0 != integer) {
                showToast(getString(R.string.preview_connect_device_fail));
                return;
            }
            LogManager.d(TAG, "strMap is " + integer);
            Intent intent = new Intent(mainTabActivity, RealVideoActivity.class);
            // mInfoEntity is set by onPlayVideo after this observer is registered but before the
            // login is requested, so it holds the vehicle that was asked for.
            intent.putExtra("ConnectedCarInfoEntity", mInfoEntity);
            startActivity(intent);
        });
    }

    private void initViewModel() {
        mMapViewModel = ViewModelProviders.of(this).get(MapViewModel.class);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_map;
    }

    @Override
    public void initViews(View view) {

    }

    /**
     * Puts a vehicle into the update batch if the map already has a named marker for its id,
     * otherwise into the add batch; either way it also goes into the map of all placed vehicles,
     * replacing any older data.
     */
    private void createMapMarker(Node node, boolean isNewInfo) {

        RMGPSData gpsData = createRmgpsData(node);
        Map<String, Marker> allVehicleNameMarker = mBaseInfoMap.
                getAllVehicleNameMarker();
        if (allVehicleNameMarker.containsKey(node.getId())) {
            mCurrentUpdateRmGpsDataMap.put(node.getId(), gpsData);
        } else {
            mCurrentAddRmGpsDataMap.put(node.getId(), gpsData);
        }
        mCurrentAllRmGpsDataMap.put(node.getId(), gpsData);
    }

    @NotNull
    private RMGPSData createRmgpsData(Node node) {
        RMGPSPoint point = new RMGPSPoint();
        if (node.getPoint() != null) {
            point.latitude = node.getPoint().latitude;
            point.longitude = node.getPoint().longitude;
        }
        return new RMGPSData.RMGPSDataBuild().setVehicleID(node.getId()).
                setVisibleChannel(node.getChannelCount()).setVehicleName(node.getName()).
                setTime(DateUtils.strToStrLong(node.getTime())).
                setRMGPSPoint(point).setSpeed(node.getSpeed()).
                setGPSStatus(node.getOnline()).build();
    }


    /**
     * mBaseInfoMap is first assigned in onResume, so this must not run before then.
     */
    public synchronized void setAllNodes(CopyOnWriteArrayList<Node> allNodes) {
        mAllNodes = allNodes;
        Map<String, Marker> allVehicleNameMarker = mBaseInfoMap.getAllVehicleNameMarker();
        // With no node list or no markers there is nothing to clear, but the new list is still
        // stored for later sweeps.
        if (null == mAllNodes || allVehicleNameMarker.size() == 0) {
            return;
        }
        // Any node in the new list that already has a marker is removed from the map and from
        // mCurrentAllRmGpsDataMap, so the next report adds it again as a fresh marker.
        for (Node node : mAllNodes) {
            if (allVehicleNameMarker.get(node.getId()) == null) {
                continue;
            }
            mBaseInfoMap.removeVehicle(node.getId(), node.getName());
            mCurrentAllRmGpsDataMap.remove(node.getId());
        }
    }

    private void startTimerTask() {
        // Disposes any running timer first, so repeated calls from doBusiness and onHiddenChanged
        // never leave two timers sweeping.
        freeTimerTask();
        // The interval ticks off the main thread but the sweep runs on the main thread because it
        // changes map markers and posts UI events.
        mUpdateDisposable = Observable.interval(DELAY_TIME, DELAY_TIME,
                TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    // The sweep is skipped until setAllNodes has supplied a non-empty node list.
                    if (null == mAllNodes || mAllNodes.size() == 0) {
                        return;
                    }
                    removeVehicleMarkerFromMap();

                }, throwable ->
                        LogManager.e("startTimerTask", throwable.getLocalizedMessage())
                );
    }

    private void freeTimerTask() {
        if (mUpdateDisposable == null || mUpdateDisposable.isDisposed()) {
            return;
        }
        mUpdateDisposable.dispose();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map view must receive onCreate with the saved state before it is used; its pause,
        // resume and destroy calls follow in the matching lifecycle methods.
        mRmMapView.onCreate(savedInstanceState);
    }

    private void showUpLocation() {
        // Reads the last position saved by setCurrentLocationStatus so the map reopens where the
        // user left it.
        double latitude = SharedPreferencesUtil.getInstance().getLatitude();
        double logitude = SharedPreferencesUtil.getInstance().getLogitude();
        mBaseInfoMap.setMapCenter(latitude, logitude);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The timer runs before the EventBus registration and ViewModel creation; its first tick
        // is a minute away, so nothing it touches is used early.
        startTimerTask();
        mainTabActivity.setSubscribeListener(this);
        mPermissionsChecker = mainTabActivity.getPermissionsChecker();
        registerEventBus();
        // The ViewModel must exist before onPlayVideo calls registerLoginViewModel.
        initViewModel();
        mRmMapView.setOnMyMarkerClickListener(this);
    }

    private void removeOuterOverlay() {
        // Removes the selected vehicle's outer overlay and forgets its last click time, so the
        // next click on it is not treated as a repeat.
        if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId)) {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
            mClickTimeMap.remove(mCurrentCheckedDeviceId);
        }
        mCurrentCheckedDeviceId = DEFAULT_ID;
        // The popup is closed by event rather than directly, and dismissPopWindow ignores the
        // event when no popup is showing.
        EventBus.getDefault().post(new MessageEvent.DismissPopWindow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissPopWindow(MessageEvent.DismissPopWindow event) {
        if (null == mMarkPopWindow || !mMarkPopWindow.isShowing()) {
            return;
        }
        mMarkPopWindow.dismiss();
    }

    @Override
    public void onInterCom(View view, ConnectedCarInfoEntity entity) {
        // An offline vehicle re-enables the button that triggered the call, because
        // permissionAccess and permissionDenied will not run to do it.
        if (!entity.isOnLine()) {
            view.setEnabled(true);
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        // The entity and view are kept because the permission result arrives later through
        // permissionAccess or permissionDenied.
        mCarInfoEntity = entity;
        mTriggerView = view;
        mPermissionsChecker.setRequestCode(PermissionsChecker.PERMISSONS_REQUEST_RECORD_AUDIO);
        String permission = Manifest.permission.RECORD_AUDIO;
        mPermissionsChecker.doCheck(mainTabActivity, permission, MapFragment.this);

    }

    @Override
    public void onPlayBack(Node node) {
        if (node.getOnline() == Node.OFFLINE) {
            showToast(getString(R.string.map_tip_offline));
        }
        // A vehicle with no channels, or with a zero channel permission bit, cannot be played
        // back, so the request stops before the overlay is hidden.
        if (node.getChannelCount() == 0) {
            showToast(getString(R.string.map_tip_no_channel));
            return;
        }
        if (node.getChannelBit() == 0) {
            showToast(getString(R.string.map_tip_nochannelpower));
            return;
        }
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        // The playback listener is optional; without one the overlay is still hidden but nothing
        // else happens.
        if (null == onPlayBackListener) {
            return;
        }
        onPlayBackListener.onPlayBack(node);
    }

    @Override
    public void onPlayVideo(ConnectedCarInfoEntity entity) {
        if (!entity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }

        // Live video needs the vehicle online, a global open-video permission, at least one
        // channel and a non-zero channel bit, checked in that order; the first failing check shows
        // its toast.
        if (!GlobalDataUtils.getInstance().isHasOpenVideoPermission) {
            showToast(getString(R.string.prompt_no_play_permission));
            return;
        }
        if (entity.getChannelCount() == 0) {
            showToast(getString(R.string.map_tip_no_channel));
            return;
        }
        if (entity.getChannelBit() == 0) {
            showToast(getString(R.string.map_tip_nochannelpower));
            return;
        }
        // Must precede the isS17Device check below, because that flag is only assigned inside
        // registerLoginViewModel.
        registerLoginViewModel();
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());

        // The loading dialog stays until the login observer receives a result while the fragment
        // is visible.
        showLoadDialog();
        mInfoEntity = entity;
        // S17 devices log in through their own LiveData, which matches the one
        // registerLoginViewModel observes.
        if (isS17Device) {
            mMapViewModel.setLoginS17LiveData(entity);
            return;
        }
        mMapViewModel.setLoginLiveData(entity);
    }

    @Override
    public void onSendText(ConnectedCarInfoEntity entity) {
        if (!entity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        TextPopWindow textMsgWindow = new TextPopWindow(mainTabActivity,
                entity);
        textMsgWindow.setOnLoadListener(this);
        textMsgWindow.showPopupWindow();
    }


    /**
     * A null point or a point at exactly 0,0 latitude and longitude is treated as having no
     * position and leaves the map unchanged.
     */
    private void updateMapMarker(Node node, boolean isFollow, boolean isShowWindow) {
        if (node.getPoint() == null) {
            return;
        }
        double latitude = node.getPoint().latitude;
        double longitude = node.getPoint().longitude;
        if (0 == latitude && 0 == longitude) {
            return;
        }
        // The vehicle is always recorded in the batch maps here, even when the steps below return
        // early, so addOrUpdateGps still moves its marker.
        createMapMarker(node, !isFollow);
        RMGPSPoint point = node.getPoint();
        mCurCarId = node.getId();
        // For periodic reports (isFollow true) only the selected vehicle goes on to move the map;
        // other vehicles just have their marker data updated.
        if (isFollow && !mCurCarId.equals(mCurrentCheckedDeviceId)) {
            return;
        }
        // Switching selection from another vehicle removes that vehicle's outer overlay first, so
        // at most one overlay is left by this method.
        if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId)
                && !mCurCarId.equals(mCurrentCheckedDeviceId)) {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
        }
        if (null != point) {
            // Showing the window makes this vehicle the selection, zooms to the maximum level,
            // saves that view and asks for an address; the address reply reaches onHttpResult.
            if (isShowWindow) {
                mCurrentCheckedDeviceId = mCurCarId;
                mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel());
                setCurrentLocationStatus((float) point.latitude, (float) point.longitude,
                        mBaseInfoMap.getMapZoomLevel());

                addOverlay(mCurCarId, node);
                LogManager.e(TAG, "updateMapMarker node is " + node);
                mServerUtils.getAddressByLatLng(point.latitude, point.longitude,
                        this);
                LogManager.d(TAG, "latLng is " + point.longitude + ", " + point.latitude);
            }
            mBaseInfoMap.setMapCenter(point.latitude, point.longitude);
            // For the selected vehicle the overlay is removed and drawn again so it follows the
            // marker's new position and online state.
            if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId) &&
                    mCurCarId.equals(mCurrentCheckedDeviceId)) {
                mBaseInfoMap.removeOverlay(mCurCarId);
                addOverlay(mCurCarId, node);
            }
        } else {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
        }
        // The popup, if open, is refreshed with this node's data.
        updateMarkWindowView(node);

    }

    private void updateMarkWindowView(Node node) {

        if (null == mMarkPopWindow || !mMarkPopWindow.isShowing()) {
            return;
        }
        mInfoEntity = mainTabActivity.node2ConnectedCarInfoEntity(node);
        mMarkPopWindow.updateView(mInfoEntity);
    }


    @Override
    public void onChangeGPSSubscribe(Node currentNode, boolean isFollow) {
        if (!currentNode.isChecked()) {
            return;
        }
        mCurrentCheckedDeviceId = DEFAULT_ID;
        mCurrentNode = currentNode;
        // Set because updateMapMarker may move and zoom the map, and that change should not be
        // saved again by onMapStatusChange.
        isClickMapMarker = true;
        // Both batch maps are emptied so addOrUpdateGps below sends only this node.
        mCurrentAddRmGpsDataMap.clear();
        mCurrentUpdateRmGpsDataMap.clear();
        updateMapMarker(currentNode, false, isFollow);
        addOrUpdateGps();
        if (!isFollow) {
            return;
        }
        // When following, a fresh MarkPopWindow is opened for the node, which also requests its
        // address.
        refreshWindowInfo(currentNode, currentNode.getPoint());

    }

    /**
     * New vehicles are added and existing ones updated in separate calls, and clusters are rebuilt
     * even when both batches were empty.
     */
    private void addOrUpdateGps() {
        if (mCurrentAddRmGpsDataMap.size() != 0) {
            mBaseInfoMap.addVehicleGPSOnMap(getRmGpsDataByMap(mCurrentAddRmGpsDataMap));
        }
        if (mCurrentUpdateRmGpsDataMap.size() != 0) {
            mBaseInfoMap.updateVehicleGPS(getRmGpsDataByMap(mCurrentUpdateRmGpsDataMap),
                    false);

        }
        mBaseInfoMap.resetClusterAll(false);
    }

    @Override
    public void onHttpResult(HttpMsg httpMsg) {
        if (httpMsg.getWhat() == HttpMsg.SUCCESS) {
            try {
                String msg = httpMsg.getMsg().toString();
                JSONObject jsObj = new JSONObject(msg);
                JSONObject resultObj = jsObj.getJSONObject("result");
                String formatted_address = resultObj.getString("formatted_address");
                updateLocation(formatted_address);
            } catch (JSONException e) {
                LogManager.e(TAG, e.getMessage());
            }
        } else {
            updateLocation("");
        }
    }

    private void updateLocation(String address) {
        if (null == mMarkPopWindow || !mMarkPopWindow.isShowing()) {
            return;
        }
        mMarkPopWindow.updateLocation(address);
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed with the view, and the field is nulled so the destroyed view
        // is not used again.
        mRmMapView.onDestroy();
        mRmMapView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
        recycle();
        // The timer is disposed in onDestroy too, because it was started in doBusiness and runs
        // while the fragment is shown.
        freeTimerTask();
        // mBaseInfoMap is only assigned in onResume, so this call relies on the fragment having
        // been resumed at least once.
        mBaseInfoMap.recycle();
    }


    private void recycle() {
        mGlobalDataUtils.recycle();
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());

    }

    @Override
    public void onPause() {
        super.onPause();
        mRmMapView.onPause();
        // Only the zoom level is saved here; latitude and longitude are saved when a marker is
        // selected or the map status changes.
        saveLastLocation();
        // Clearing the selection on pause means updateMapMarker will not treat any vehicle as
        // selected after returning.
        mCurrentCheckedDeviceId = DEFAULT_ID;
    }

    private void saveLastLocation() {
        float lastZoomLevel = mBaseInfoMap.getMapZoomLevel();
        SharedPreferencesUtil.getInstance().setZoomLevel(lastZoomLevel);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // mainTabActivity stays null if the host is another activity, and most callbacks use it
        // without checking.
        if (context instanceof MainTabActivity) {
            mainTabActivity = (MainTabActivity) context;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mRmMapView.onResume();
        // The map utility is fetched from the map view on every resume, so mBaseInfoMap is null
        // until the first onResume.
        mBaseInfoMap = (BaseMapBDUtil) mRmMapView.getBaseInfoMapUtil();
        mBaseInfoMap.setMapDrawType(1);
        // Restores the zoom saved by saveLastLocation or setCurrentLocationStatus before centering
        // on the saved location.
        float maxZoomLevel = SharedPreferencesUtil.getInstance().getZoomLevel();
        mBaseInfoMap.showZoomControls(false);
        mBaseInfoMap.setMapZoomLevel(maxZoomLevel);
        showUpLocation();
        // Touch and status listeners are set after mBaseInfoMap is ready, because their callbacks
        // use it.
        mRmMapView.setOnMyMapTouchListener(this);
        mRmMapView.setOnMapStatusChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        recycleDescriptor();
    }

    private void recycleDescriptor() {
        // Skips when the map utility has not been set up or holds no descriptors.
        if (null == mBaseInfoMap ||
                mBaseInfoMap.descriptors.size() == 0) {
            return;
        }
        for (BitmapDescriptor bitmapDescriptor : mBaseInfoMap.descriptors) {
            bitmapDescriptor.recycle();
        }
        // The list is cleared after recycling so the same descriptors are not recycled again on
        // the next stop.
        mBaseInfoMap.descriptors.clear();
    }


    @Override
    public void showLoadDialog() {
        showLoading();
    }

    @Override
    public void dismissLoadDialog() {
        dismissLoading();
    }

    /**
     * Always builds a new popup for the node and makes it the current node; the address is
     * requested only when a GPS point is known.
     */
    private void refreshWindowInfo(Node currentNode, RMGPSPoint currentGPSPoint) {
        mInfoEntity = mainTabActivity.node2ConnectedCarInfoEntity(currentNode);
        mMarkPopWindow = new MarkPopWindow(mainTabActivity, mInfoEntity, currentNode
        );
        mMarkPopWindow.setOnRefreshListener(this);
        mMarkPopWindow.showPopupWindow(mRmMapView);
        mCurrentNode = currentNode;
        if (null == currentGPSPoint) {
            return;
        }
        mServerUtils.getAddressByLatLng(currentGPSPoint.latitude, currentGPSPoint.longitude, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upLoadVehicleStatus(MessageEvent.UpLoadVehicle event) {
        // Reports that arrive before setAllNodes are dropped, since nodes are matched against
        // mAllNodes.
        if (mAllNodes == null) {
            LogManager.d("addOnLineStatusNode", "upLoadVehicleStatus null");
            return;
        }
        ConcurrentHashMap<String, Node> currentReportNodeMap = event.getVehicleMap();
        // Reduces the reported vehicles to the nodes whose status changed; the batch maps are then
        // cleared so the resulting TreeCheckRefresh starts with empty batches.
        List<Node> onLineStatusNodes = mMapBaseUtils.getCurrentReportLastNode(currentReportNodeMap,
                mAllNodes);
        mCurrentAddRmGpsDataMap.clear();
        mCurrentUpdateRmGpsDataMap.clear();
        updateOlNodesView(onLineStatusNodes);

        // TreeCheckRefresh leads to resetMapMarker, which moves or removes markers; VehicleStatus
        // leads to refreshVehicleMarker, which runs a sweep.
        EventBus.getDefault().post(new MessageEvent.TreeCheckRefresh(onLineStatusNodes));

        EventBus.getDefault().post(new MessageEvent.VehicleStatus(mAllNodes));
    }

    private void updateOlNodesView(List<Node> onLineNodes) {
        // An empty list posts nothing, so no TreeNodesEvent is sent for it.
        if (onLineNodes.size() == 0) {
            return;
        }
        // A previous mapping job that is still pending is cancelled, so only the newest status map
        // reaches the tree.
        if (null != mOlDisposable && !mOlDisposable.isDisposed()) {
            mOlDisposable.dispose();
        }
        Map<Integer, Integer> olMap = new ConcurrentHashMap<>();
        mOlDisposable = Observable.fromCallable(() -> {
            for (Node node : onLineNodes) {
                // Node ids must parse as integers; Integer.valueOf throws otherwise and the error
                // is only logged.
                olMap.put(Integer.valueOf(node.getId()), node.getOnline());
            }
            return olMap;
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    EventBus.getDefault().post(new MessageEvent.
                            TreeNodesEvent(value, mAllNodes));

                }, throwable -> {
                    LogManager.e("updateOlNodesView",
                            throwable.getLocalizedMessage());
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetMapMarker(MessageEvent.TreeCheckRefresh event) {
        List<Node> nodes = event.getNodes();
        // Checked nodes with a point are updated as periodic reports; any other node that this
        // fragment had placed loses its marker.
        for (Node node : nodes) {
            if (node.isChecked() && node.getPoint() != null) {
                updateMapMarker(node, true, false);
                continue;
            }
            if (!mCurrentAllRmGpsDataMap.containsKey(node.getId())) {
                continue;
            }
            mBaseInfoMap.removeVehicle(node.getId(), node.getName());
            mCurrentAllRmGpsDataMap.remove(node.getId());
        }
        // One call pushes all add and update batches collected above to the map and re-clusters.
        addOrUpdateGps();
    }

    /**
     * Returns a copy of the values, so later changes to the map do not change the list passed to
     * the map utility.
     */
    private List<RMGPSData> getRmGpsDataByMap(Map<String, RMGPSData> rmMap) {
        return new ArrayList<>(rmMap.values());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOnMapStatus(MessageEvent.VehicleEvent event) {
        if (null == mAllNodes) {
            return;
        }
        // A vehicle status update refreshes the popup and overlay of the current node, once a node
        // list exists.
        refreshPopMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMarkerStatus(MessageEvent.MarkEvent event) {
        if (MessageEvent.MarkEvent.OPEN_TALK_TYPE == event.getWhat()) {
            // Reopens the intercom with the view and entity kept from the previous request.
            onInterCom(mTriggerView, mInfoEntity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshVehicleMarker(MessageEvent.VehicleStatus event) {
        event.getNodes();
        removeVehicleMarkerFromMap();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeMarkerOuter(MessageEvent.HideMarkerOuter event) {
        removeOuterOverlay();
    }

    @OnClick({R.id.toggle_menu})
    public void toggleMenu(View v) {
        // Enables tree checkboxes even when no toggle listener is set.
        GlobalDataUtils.getInstance().setShowCheckbox(true);
        if (null == mOnToggleMenuListener) {
            return;
        }
        mOnToggleMenuListener.onToggleMenu(v);
    }


    /**
     * Sweeps all nodes, removing markers that isNeedRemoveMarker reports, and returns early when
     * the utility is not ready or the map has no markers.
     */
    private void removeVehicleMarkerFromMap() {
        if (mBaseInfoMap == null) {
            return;
        }
        boolean isNeedUpdate = false;
        Map<String, Marker> mapMarker = mBaseInfoMap.
                getAllVehicleNameMarker();
        LogManager.d("removeVehicleMarkerFromMap", "mapMarker len is " + mapMarker.size());
        if (mapMarker.size() == 0) {
            return;
        }
        // Online status of every node, keyed by integer id, collected for the tree whether or not
        // any marker is removed.
        Map<Integer, Integer> olMap = new ConcurrentHashMap<>();
        for (Node node : mAllNodes) {
            String deviceId = node.getId();
            olMap.put(Integer.valueOf(deviceId), node.getOnline());
            boolean isNeedRemoveMarker = isNeedRemoveMarker(node);
            if (!isNeedRemoveMarker || !mCurrentAllRmGpsDataMap.containsKey(deviceId)) {
                continue;
            }
            LogManager.e("removeVehicleMarkerFromMap", "==deviceId == " + deviceId +
                    ", time == " + System.currentTimeMillis() + "==");
            mBaseInfoMap.removeVehicle(deviceId, node.getName());
            mCurrentAllRmGpsDataMap.remove(deviceId);
            isNeedUpdate = true;
            // When the removed vehicle is the selected one, its overlay and popup are hidden by
            // event.
            if (mCurrentCheckedDeviceId.equals(deviceId)) {
                EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
            }
        }
        // When nothing was removed the map is left alone and no TreeNodesEvent is posted.
        if (!isNeedUpdate) {
            return;
        }

        // All remaining vehicles are passed back with the true flag so the map is rebuilt from
        // what is left.
        mBaseInfoMap.updateVehicleGPS(getRmGpsDataByMap(mCurrentAllRmGpsDataMap),
                true);
        EventBus.getDefault().post(new MessageEvent.TreeNodesEvent(olMap, mAllNodes));
    }

    /**
     * Decides whether a placed vehicle should lose its marker: group nodes and vehicles this
     * fragment has not placed never do, unchecked or positionless ones always do.
     */
    private boolean isNeedRemoveMarker(Node node) {
        boolean hasAlarm = node.isHasAlarm();
        node.getOnline();
        boolean isOverUpdateAlarm = node.isOverUpDateAlarm();
        boolean nodeChecked = node.isChecked();
        boolean isPointValidate = node.getPoint() != null;
        if (node.getType() == Node.CARGROUP) {
            return false;
        }
        if (mCurrentAllRmGpsDataMap.get(node.getId()) == null) {
            return false;
        }
        if (!nodeChecked
                || !isPointValidate) {
            mMapBaseUtils.removeMarker(node);
            LogManager.d("isNeedRemoveMarker", node.getId());
            return true;
        } else if (hasAlarm && isOverUpdateAlarm) {
            mMapBaseUtils.removeMarker(node);
            node.setOnline(Node.ONLINE);
            node.setRecordTime(0);
            ConcurrentHashMap<String, Node> nodeMap = new ConcurrentHashMap<>();
            nodeMap.put(node.getId(), node);
            EventBus.getDefault().post(new MessageEvent.UpLoadVehicle(nodeMap));
        }
        return false;
    }

    private void refreshPopMsg() {
        // Does nothing until a node has been selected by marker click or tree subscription.
        if (mCurrentNode == null) {
            return;
        }
        updateMarkWindowView(mCurrentNode);
        RMGPSPoint currentPoint = mCurrentNode.getPoint();
        // The overlay and address are refreshed only while the current node is still the selected
        // vehicle and has a position.
        if (mCurrentCheckedDeviceId.equals(mCurrentNode.getId()) && currentPoint != null) {
            addOverlay(mCurrentCheckedDeviceId, mCurrentNode);
            mServerUtils.getAddressByLatLng(currentPoint.latitude, currentPoint.longitude, this);
        }
    }


    /**
     * Draws the outer overlay only for a vehicle that has both a point and a named marker; its
     * drawable depends on the online status.
     */
    private void addOverlay(String deviceId, Node node) {
        Map<String, Marker> overlays = mBaseInfoMap.getAllVehicleNameMarker();
        RMGPSPoint currentPoint = node.getPoint();
        if (currentPoint == null || overlays.get(node.getId()) == null) {
            return;
        }
        int drawableId = mMapBaseUtils.getMarkOuterId(node.getOnline());
        // A new point object is passed to the overlay so it does not share the node's own point.
        currentPoint = new RMGPSPoint(currentPoint.latitude, currentPoint.longitude);
        mBaseInfoMap.addOverlay(deviceId, node.getName(), drawableId, currentPoint);


    }


    @Override
    public void permissionAccess(String permission) {
        // Called once the audio permission is granted; the button that started the intercom is
        // enabled again when the talk window closes.
        TalkPopView talkPopView = new TalkPopView(mainTabActivity, mCarInfoEntity);
        talkPopView.setOnLoadListener(MapFragment.this);
        talkPopView.setOnDismissListener(() -> mTriggerView.setEnabled(true));
        talkPopView.showPopupWindow(mRmMapView);
    }

    @Override
    public void permissionDenied() {
        if (mTriggerView != null) {
            mTriggerView.setEnabled(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops the timer; showing restarts it and sweeps at once, since the timer's first
        // tick is a full minute away.
        if (hidden) {
            freeTimerTask();
        } else {
            startTimerTask();
            removeVehicleMarkerFromMap();
        }
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onMyMapTouch() {
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
    }


    @Override
    public void onMyMarkerClick(RMGPSData rmGPSData) {
        // Set first so the map move caused by this click is not saved again by onMapStatusChange.
        isClickMapMarker = true;
        if (mBaseInfoMap == null || rmGPSData == null) {
            EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
            return;
        }
        mCurCarId = rmGPSData.mVehicleID;
        if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId) && !mCurCarId.equals(mCurrentCheckedDeviceId)) {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
        }
        // The selection changes before the repeat check, so even an ignored repeat click keeps
        // this vehicle selected.
        mCurrentCheckedDeviceId = mCurCarId;
        long currentTime = System.currentTimeMillis();
        // Repeat clicks on the same vehicle within 1000 ms are ignored; for example, clicks at
        // 5000 and 5800 ms differ by 800 so the second is dropped, and one at 6200 ms differs by
        // 1200 from the last handled click and is handled.
        if (mClickTimeMap.get(mCurCarId) != null && currentTime - mClickTimeMap.get(mCurCarId) <= 1000) {
            return;
        }
        mClickTimeMap.put(mCurCarId, currentTime);
        // A vehicle id missing from the node list stops here, after the click time has been
        // recorded.
        Node currentNode = getNodeInfoById(mCurCarId, mAllNodes);
        if (currentNode == null) {
            return;
        }
        mBaseInfoMap.peakInMap(mCurCarId);
        // The marker's own point is preferred and the node's point is the fallback, and that point
        // is stored back on the node.
        RMGPSPoint currentGPSPoint = rmGPSData.mRMGPSPoint == null ?
                currentNode.getPoint() : rmGPSData.mRMGPSPoint;
        refreshWindowInfo(currentNode, currentGPSPoint);
        currentNode.setPoint(currentGPSPoint);
        addOverlay(mCurCarId, currentNode);
        mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel());
        mBaseInfoMap.setMapCenter(currentGPSPoint.latitude, currentGPSPoint.longitude);
        setCurrentLocationStatus((float) currentGPSPoint.latitude, (float) currentGPSPoint.longitude,
                mBaseInfoMap.getMapZoomLevel());
    }

    /**
     * Persists the center and zoom read back by onResume and showUpLocation; latitude and
     * longitude are narrowed to float for storage.
     */
    private void setCurrentLocationStatus(float curLatitude, float curLongitude, float zoomLevel) {
        SharedPreferencesUtil.getInstance().setLatitude(curLatitude);
        SharedPreferencesUtil.getInstance().setLogitude(curLongitude);
        SharedPreferencesUtil.getInstance().setZoomLevel(zoomLevel);
    }

    @Override
    public void onMapStatusChange(boolean isLongTouch, RMGPSPoint currentGPSPoint,
                                  float zoomLevel) {
        // A map change caused by a marker click or tree subscription is skipped once, and the flag
        // is cleared.
        if (isClickMapMarker) {
            isClickMapMarker = false;
            return;
        }
        setCurrentLocationStatus((float) currentGPSPoint.latitude, (float) currentGPSPoint.longitude, zoomLevel);
        // Clusters are rebuilt only when this fragment has placed at least one vehicle.
        if (mCurrentAllRmGpsDataMap.size() == 0) {
            return;
        }
        mBaseInfoMap.resetClusterAll(false);

    }
}
