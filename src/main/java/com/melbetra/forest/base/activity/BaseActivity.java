/*
 * Gives every screen a common lifecycle and shared helpers. onCreate keeps the screen on and sets
 * the display density, starts watching network connectivity, and inflates and binds the subclass
 * layout. It then calls the subclass hooks findViews and doBusiness in that order, and registers
 * the activity with AppManager. A lost connection shows a blocking dialog whose button posts a
 * Logout event over EventBus. logoutToLogin receives that event, clears login state and the shared
 * singletons, opens the login screen and closes every tracked activity. Other helpers show toasts,
 * start screens, change view visibility and turn tree Node entries into connection details for a
 * vehicle.
 */
package com.melbetra.forest.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.lidroid.xutils.ViewUtils;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.AppManager;
import com.melbetra.forest.utils.BaseUtils;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.ScreenUtil;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.ToastUtils;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 *  各个modle的commom basaeactivity
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity {

    protected final MangroveUtils mMangroveUtils = MangroveUtils.getInstance();
    protected final ServerUtils mServerUtils = ServerUtils.getInstance();
    protected final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    protected final NetImpl mNetBiz = NetImpl.getInstance();
    /**
     * The RxJava subscriptions made by this activity are collected here and cleared in onDestroy.
     * The constants that follow are plain codes used only by getDeviceType; PROTOCOL_N9M and
     * DEVICE_808 share the value 2 but play different roles.
     */
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();private static final int DEVICE_1078 = 11;
    private static final int PROTOCOL_808 = 0;
    private static final int DEVICE_808 = 2;
    private static final int PROTOCOL_1078 = 1;
    private static final int PROTOCOL_N9M = 2;
    private static final int DEVICE_N9M = 3;
    private static final int DEVICE_905 = 9;

    private PermissionsChecker mPermissionsChecker = PermissionsChecker.getInstance(); // 权限检测器


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The screen stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持常亮

        /**
         * 以长边初始化屏幕分辩率
         */
        ScreenUtil.setCustomDensityByLongEdge(this, getApplication());
        // The density is set before setContentView so the layout inflates with it. Network
        // watching starts before the views are bound.
        observeNetworkConnected();//监听网络状态
        setContentView(bindLayout());//设置内容布局
        // Both injectors need the content view, so they must run after setContentView.
        ViewUtils.inject(this);
        ButterKnife.bind(this);
        // findViews runs before doBusiness, so business code can use views that are already bound.
        findViews();//初始化控件
        doBusiness(this);//执行业务操作
        // Registering with AppManager lets logoutToLogin close this screen through
        // finishAllActivity.
        AppManager.Companion.get().addActivity(this);
    }

    public void showToast(Object str) {
        // A String is shown only when it is not empty. An Integer is taken as a string resource
        // ID, so R.string.tip_net_disconnected shows its text. Values of any other type are
        // ignored.
        if (str instanceof String) {
            if (StringUtil.isNotEmpty((String) str)) {
                ToastUtils.getInstance().showToast(this, (String) str);
            }
        } else if (str instanceof Integer) {
            String strResource = getResources().getString((int) str);
            ToastUtils.getInstance().showToast(this, strResource);
        }
    }

    protected void hideView(int viewId) {
        BaseUtils.hideOrShowView(this, viewId, View.GONE);
    }

    protected void showView(int viewId) {
        BaseUtils.hideOrShowView(this, viewId, View.VISIBLE);
    }

    // 获取权限检测器
    public PermissionsChecker getPermissionsChecker() {
        return mPermissionsChecker;
    }

    // 请求码为15时交给权限检测器处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request codes 15 and 2 (storage, asked by the playback snapshot) are forwarded to the
        // permission checker. The call to super runs for every request code.
        switch (requestCode) {
            case PermissionsChecker.PERMISSONS_REQUEST_STORAGE:
            case PermissionsChecker.REQUEST_CODE: {
                // With a null checker the method returns here, and super is not reached for these
                // two codes. Case 122 has no body and falls through into this one.
                if (mPermissionsChecker == null)
                    return;
                mPermissionsChecker.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
            break;
            default: {
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the disposables stops the network observer, so no dialog can be shown for a
        // destroyed activity.
        mCompositeDisposable.clear();

    }

    // 不带数据的页面跳转
    protected void push(Class<? extends BaseActivity> ActivityCls) {
        push(ActivityCls, null);
    }

    // 带数据的页面跳转
    protected void push(Class<? extends BaseActivity> ActivityCls, Bundle bundle) {
        // The Intent is built with the application context, not the activity.
        Intent intent = new Intent(getApplicationContext(), ActivityCls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }



    //根据Id查Node
    protected Node getNodeInfoById(String nodeId, List<Node> mNodesArray) {
        // Returns the first node whose ID matches and whose type is Node.VHICLE, and null if the
        // list is null, empty or has no match. nodeId must not be null when the list has entries,
        // because equals is called on it.
        if (mNodesArray == null || mNodesArray.size() == 0)
            return null;
        Node node = null;
        for (int i = 0; i < mNodesArray.size(); i++) {
            if (nodeId.equals(mNodesArray.get(i).getId()) && mNodesArray.get(i).getType() == Node.VHICLE) {
                node = mNodesArray.get(i);
                break;
            }
        }
        return node;
    }

    /**
     * Maps a protocol code to a device code: 0 gives 2, 2 gives 3 and 1 gives 11. Any other value,
     * for example 5, falls to the default and gives 2.
     */
    protected int getDeviceType(int protocol) {
        int deviceType;
        switch (protocol) {
            case PROTOCOL_808:
                deviceType = DEVICE_808;
                break;
            case PROTOCOL_N9M:
                deviceType = DEVICE_N9M;
                break;
            case PROTOCOL_1078:
                deviceType = DEVICE_1078;
                break;
            default:
                deviceType = DEVICE_808;
                break;
        }
        return deviceType;
    }


    public  ConnectedCarInfoEntity node2ConnectedCarInfoEntity(Node node) {
        // The node must not be null. Each field is read from it without a check.
        ConnectedCarInfoEntity connectedCarInfoEntity = new ConnectedCarInfoEntity();
        // A time of 0 is kept as the string "0" and is not formatted as a date.
        String time = "0";
        if (node.getTime()!=0){
            time = DateUtils.strToStrLong(node.getTime());
        }
        connectedCarInfoEntity.setCarName(node.getName());
        connectedCarInfoEntity.setChannelCount(node.getChannelCount());
        // Channel 1 is always the first one selected.
        connectedCarInfoEntity.setSelectedChannel(1);
        connectedCarInfoEntity.setSpeed(node.getSpeed());
        connectedCarInfoEntity.setTime(time);
        // Every state except OFFLINE counts as online, ONALARM included.
        connectedCarInfoEntity.setOnLine(node.getOnline() != Node.OFFLINE);
        connectedCarInfoEntity.setRegisterIp(node.getUapIp());
        connectedCarInfoEntity.setTransmitIp(node.getMrsIp());
        // The ports are stored as strings and parsed only when they are not empty. A non-numeric
        // value makes Integer.valueOf throw NumberFormatException.
        if (StringUtil.isNotEmpty(node.getUapPort()))
            connectedCarInfoEntity.setRegisterPort(Integer.valueOf(node.getUapPort()));
        if (StringUtil.isNotEmpty(node.getMrsPort()))
            connectedCarInfoEntity.setTransmitPort(Integer.valueOf(node.getMrsPort()));
        connectedCarInfoEntity.setVehicleId(node.getId());
        connectedCarInfoEntity.setPlateColorID(node.getColor());
        connectedCarInfoEntity.setLinkType(128);
        // The alarm type is copied only while the node is in the ONALARM state; otherwise it is
        // -1.
        connectedCarInfoEntity.setAlarmType(node.getOnline() == Node.ONALARM ? node.getAlarmType() : -1);
        connectedCarInfoEntity.setS17LoginIp(node.getMrsIp());//v17的注册和传输IP为相同，均为s17的Ip
        connectedCarInfoEntity.setS17SearchPort(node.getMrsSearchPort());
        connectedCarInfoEntity.setSimCarNum(node.getSimCardNo());
        // The node's protocol is turned into a device code. For example, protocol 2 is stored as
        // device type 3.
        connectedCarInfoEntity.setDeviceType(getDeviceType(node.getProtocol()));
        connectedCarInfoEntity.setDeviceId(node.getDeviceId());
        connectedCarInfoEntity.setClassisNo(node.getClassisNo());
        connectedCarInfoEntity.setChannelBit(node.getChannelBit());

        return connectedCarInfoEntity;
    }



    /**
     * The optional size overrides the default dimension, and only its first value is used. Bounds
     * are set first because setCompoundDrawables draws with the drawable's own bounds. The square
     * icon goes above the text when top is true and below it otherwise.
     */
    public void setRadioButton(TextView mediaType, int id, boolean top, Integer... size) {
        Drawable drawable = getResources().getDrawable(id);
        int sizeTemp = getResources().getDimensionPixelOffset(R.dimen.video_fullscreen_size);
        if (size.length > 0) {
            sizeTemp = size[0];
        }
        drawable.setBounds(0, 0, sizeTemp, sizeTemp);
        if (top) {
            mediaType.setCompoundDrawables(null, drawable, null, null);
        } else
            mediaType.setCompoundDrawables(null, null, null, drawable);
    }




    /**
     * Does nothing here. The button in showLogoutDialogAlter calls it, so any behaviour comes from
     * subclasses that override it.
     */
    public void logoutServer() {

    }

    public void showLogoutDialogAlter() {
        // No dialog is attached to an activity that is finishing or already destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The dialog cannot be cancelled, so its only button is the single way to close it.
        new AlertDialog.Builder(this).setMessage(getString(R.string.tip_otheruser)).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_sure),
                        (dialog, which) -> logoutServer())
                .create()
                .show();
    }

    /**
     * Each disconnect the observer reports opens another dialog and toast; none are deduplicated.
     */
    public void showNetWorkDialogAlter() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        new AlertDialog.Builder(this).setMessage(getString(R.string.tip_net_disconnected)).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_sure),
                        (dialog, which) -> EventBus.getDefault().post(new MessageEvent.Logout()))
                .create()
                .show();
        showToast(R.string.tip_net_disconnected);
    }

    protected void registerEventBus() {
        // The isRegistered checks let these two methods be called more than once without
        // registering or unregistering this activity twice.
        if (EventBus.getDefault().isRegistered(this))
            return;
        EventBus.getDefault().register(this);
    }

    protected void unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            return;
        EventBus.getDefault().unregister(this);
    }

    protected void eventPostMsg(Object msg) {
        // The message is posted sticky, so EventBus keeps the latest one of each type for
        // subscribers that register later.
        EventBus.getDefault().postSticky(msg);
    }

    private void observeNetworkConnected() {
        Disposable disposable = ReactiveNetwork.observeNetworkConnectivity(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    // Every state other than CONNECTED, including CONNECTING, is treated as a
                    // disconnect.
                    if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                        LogManager.d("检测到网络已连接");
                    } else {
                        LogManager.d("检测到网络已断开");
                        showNetWorkDialogAlter();
                    }
                }, throwable -> LogManager.e("observeNetworkConnected", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutToLogin(MessageEvent.Logout logout) {
        // The logout flag is saved before the shared singletons are recycled. The login screen is
        // then started before this activity and all tracked activities are finished.
        SharedPreferencesUtil.getInstance().setLogout(true);
        ServerUtils.getInstance().recycle();
        GlobalDataUtils.getInstance().recycle();
        push(LoginActivity.class);
        finish();
        AppManager.Companion.get().finishAllActivity();
    }

}
