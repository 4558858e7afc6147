/*
 * Collects live vehicle data from the network layer and passes throttled batches to the UI through
 * EventBus. The network layer calls receviceSessionInfo with a command code and a binary payload;
 * position, alarm and online-status payloads are decoded and merged into one Node per vehicle id
 * in mAllGpsMap, and each changed node is also put into mUploadGpsQueue. A timer thread drains up
 * to 100 queued nodes every two seconds and posts them as one UpLoadVehicle event. The callback
 * thread and the timer thread share the maps; offerUploadNodes and pollUploadNodes are
 * synchronized against each other. Clients in the same process reach the service through
 * LocalBinder.
 */
package com.melbetra.forest;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.welvorix.apis.IRegisterIOTCListener;
import com.welvorix.common.GpsInfo;
import com.welvorix.common.VehicleStatusInfo;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.biz.INetBiz;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.utils.MapDealUtils;
import com.symetia.common.util.MVSP_UTIL;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MangroveService extends Service implements IRegisterIOTCListener {

    private final static String TAG = MangroveService.class.getSimpleName();

    /**
     * Upper bound on nodes taken from the queue per timer tick; nodes beyond it stay queued for
     * later ticks.
     */
    private final static int MAX_POPNUMS = 100;
    private final IBinder mBinder = new LocalBinder();

    private INetBiz mNetBiz = NetImpl.getInstance();

    /**
     * Latest known Node per vehicle, keyed by the vehicle id as a decimal string.
     */
    private ConcurrentHashMap<String, Node> mAllGpsMap = new ConcurrentHashMap<>();
    /**
     * Nodes changed since the last tick, keyed by id, so several updates to one vehicle within two
     * seconds collapse into the latest one.
     */
    private Map<String, Node> mUploadGpsQueue = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Integer> mAllOlStatusMap = new ConcurrentHashMap<>();

    //在线状态 百度图标上不显示，但是酒桶上显示
    private Map<String, Integer> mOnLineMap = new ConcurrentHashMap<>();

    /**
     * Makes the logout event fire at most once per service instance.
     */
    private boolean isLogout = false;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
        mNetBiz.registerIOListener(this);
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        mCompositeDisposable.clear();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets in-process clients that bind to the service call its methods directly.
     */
    public class LocalBinder extends Binder {
        public MangroveService getService() {
            return MangroveService.this;
        }
    }

    /**
     * One instance is reused for every online-status record, so each fillInfo call overwrites the
     * previous record's values.
     */
    private VehicleStatusInfo statusInfo = new VehicleStatusInfo();
    /**
     * The first 0x1000 message is swallowed, and only later ones trigger a re-subscribe event.
     */
    private boolean isFirstCallback = true;

    @Override
    public void receviceSessionInfo(int Respond_Cmd, byte[] pData, int ResultBufferLenth) {
        // Empty or missing payloads are dropped before any code is examined.
        if (pData == null || pData.length == 0)
            return;

        switch (Respond_Cmd) {
            case 0x1007:
                addOnLineStatusNode(pData);
                break;
            case 0x1003:
                if (isLogout) {
                    return;
                }
                isLogout = true;
                EventBus.getDefault().post(new MessageEvent.LoginEvent());
                break;

            case 0x1000:
                LogManager.d(TAG, "0x1000");
                if (isFirstCallback) {
                    isFirstCallback = false;
                    return;
                }
                EventBus.getDefault().post(new MessageEvent.ReSubscribe());
                break;

            case 0x1008:
            case 0x1201:
                addGpsNode(pData, Respond_Cmd);
                break;

            case 0x1009:
            case 0x1202:
                LogManager.d(TAG, "MVSP_MSG_GPS_ALARM");
                addAlarmGpsNode(pData, Respond_Cmd);
                break;
            default:
                LogManager.d(TAG, "cmd == " + Respond_Cmd);
                break;
        }
    }

    /**
     * Alarm payloads are little-endian: a one-byte type that is only logged, then a 16-bit record
     * count.
     */
    private void addAlarmGpsNode(byte[] pData, int Respond_Cmd) {


        ByteBuffer wrap = ByteBuffer.wrap(pData);
        wrap.order(ByteOrder.LITTLE_ENDIAN);

        int type = MVSP_UTIL.uint8(wrap);

        LogManager.d(TAG,"type is " + type);

        int length = MVSP_UTIL.uint16(wrap);
        for (int i = 0; i < length; i++) {
            GpsInfo info = new GpsInfo();
            info.fillGpsAlarm(wrap,Respond_Cmd == 0x1202);

            LogManager.d("addAlarmGpsNode", "msgType = "+Respond_Cmd +"alarmInfo == " + info.toString());

            int[] alarmTypes = info.getAlarmType();
            // The record has already been read from the buffer by this point, so skipping it keeps
            // the following records aligned; it also guarantees updateNodes finds at least one
            // alarm type.
            if (alarmTypes.length == 0) continue;

            updateNodes(info,true,Respond_Cmd);
        }
    }

    private void addGpsNode(byte[] pData, int msgType) {
        ByteBuffer wrap = ByteBuffer.wrap(pData);
        // Unlike the alarm and status payloads, position payloads are read big-endian.
        wrap.order(ByteOrder.BIG_ENDIAN);

        int length = MVSP_UTIL.uint16(wrap);

        for (int i = 0; i < length; i++) {
            GpsInfo gpsInfo = new GpsInfo();
            gpsInfo.fillGps(wrap,msgType == 0x1201);
            updateNodes(gpsInfo,false,msgType);
        }
    }

    private void addOnLineStatusNode(byte[] pData) {

        ByteBuffer wrap = ByteBuffer.wrap(pData);
        wrap.order(ByteOrder.LITTLE_ENDIAN);

        //在线车辆数
        int onlineLength =  (int)MVSP_UTIL.uint32(wrap);

        for (int i = 0; i < onlineLength; i++) {

            statusInfo.fillInfo(wrap);
            String id = String.valueOf(statusInfo.vehicleId);
            Node node = mAllGpsMap.get(id);

            //1.map 为空的情况下
            if (node == null){
                node = new Node();
            }

            // An alarm is kept visible over a new online status unless it has expired or the
            // vehicle reports offline (0x00).
            node.setId(id);
            //无告警、告警已过期或离线时才更新在线状态
             if (!node.isHasAlarm()
                     || node.isOverUpDateAlarm()
                     || statusInfo.onlineStatus == 0x00 ){
                 node.setOnline(statusInfo.onlineStatus);

                 mOnLineMap.put(id,(int)statusInfo.onlineStatus);
             }

            //需要更新
            mAllGpsMap.put(node.getId(), node);

            // The node is stored and queued even when its status was left unchanged.
            offerUploadNodes(node, "MVSP_MSG_DEV_OL_STATUS");
        }
    }

    private void setNodePoint(GpsInfo info, Node node) {
        // A point at exactly 0,0 is treated as no fix, and the node keeps its previous point.
        if (info.getGpsLat() == 0 && info.getGpsLong() == 0)
            return;

        // Coordinates arrive in millionths of a degree, so 22543210 becomes 22.54321.
        double pLat = (double) info.getGpsLat() / 1000000;
        double pLon = (double) info.getGpsLong() / 1000000;

        // The converted point is what the map draws, while the raw coordinates are kept beside it
        // as the original point.
        RMGPSPoint dest = new MapDealUtils().transBdGpsSub(true, pLat, pLon);

        node.setPoint(dest);

        //还原成原始的经纬度
        node.setOriginalpoint(new LatLng(pLat,pLon));

    }

    /**
     * 更新MAp
     *
     * @param gpsInfo
     * @param isAlarm
     * @param msgType
     */
    private void updateNodes(GpsInfo gpsInfo, boolean isAlarm,int msgType) {

        int[] alarmTypes = gpsInfo.getAlarmType();
        String id = String.valueOf(gpsInfo.getVehicleId());

        Node node = mAllGpsMap.get(id);

        if (node == null) {
            node = new Node();

        } else if (node.getId()!=null  && node.getId().equals(id) ){
            if (node.getAlarmTime() != gpsInfo.getAlarmTime()) {
                long time1 = node.getTime();
                long time2 = gpsInfo.getGpsTime();
            }
        }

        //1.方向
        int course = gpsInfo.getAngle();
        node.setCource(course);

        //2.坐标点
        setNodePoint(gpsInfo, node);

        //3.速度
        int speed = gpsInfo.getSpeed();
        node.setSpeed(speed);

        // For alarms this GPS time is replaced by the alarm time below.
        node.setTime(gpsInfo.getGpsTime());

        node.setMiles(gpsInfo.getMiles());

        node.setId(String.valueOf(gpsInfo.getVehicleId()));

        // 01.告警的车辆上告警图标
        if (isAlarm) {
            node.setOnline(Node.ONALARM);
            //告警时告警时间也需要更新
            node.setAlarmTime(gpsInfo.getAlarmTime());
            // When a record has several alarm types, only the last one is kept on the node.
            node.setAlarmType(alarmTypes[alarmTypes.length - 1]);
            node.setTime(gpsInfo.getAlarmTime());

            // 记录收到告警的时间
            node.setRecordTime(System.currentTimeMillis());

            //GPS发送告警
            mOnLineMap.put(id, 2);
        }
        // 02.无告警的车辆上上线和离线的图标
        else {
            // A vehicle with no recorded status is treated as status 0.
            Integer status = mOnLineMap.get(id);

            int onlineStatus;
            if (status == null) {
                onlineStatus = 0;
            } else {
                onlineStatus = status;
            }


            // A later plain position keeps the alarm icon until isOverUpDateAlarm reports it
            // expired; then the alarm is cleared and the vehicle is shown online.
            if (onlineStatus == 2) {
                node.setOnline(Node.ONALARM);

                //告警已过期，清除告警
                if (node.isOverUpDateAlarm()) {
                    node.setRecordTime(0);
                    node.setAlarmType(-1);
                    node.setOnline(Node.ONLINE);
                }
                node.setAlarmTime(gpsInfo.getGpsTime());
            } else {
                node.setOnline(onlineStatus);//保持之前的状态
            }

            // Writing the node's final state back means that once an alarm is cleared, the next
            // positions no longer see 2.
            mOnLineMap.put(id, node.getOnline());
        }

        //需要更新
        mAllGpsMap.put(node.getId(), node);

        offerUploadNodes(node, isAlarm ? "MVSP_MSG_ALARM_MSG" : "MVSP_MSG_GPS_MSG");

    }

    /**************************对卡车的数据更新进行节流**************************************/

    private Disposable mDisposable;

    private void startTimer() {
        //每隔2秒 更新一次车的位置
        mDisposable = Observable.interval(1, 2, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).subscribe(aLong -> {
            pollUploadNodes();

        });
    }

    private synchronized void offerUploadNodes(Node node, String tag) {
        mUploadGpsQueue.put(node.getId(), node);
    }

    /**
     * Takes at most MAX_POPNUMS entries in key order and removes each one it takes, so with 150
     * queued nodes 100 are posted this tick and 50 on the next.
     */
    private synchronized void pollUploadNodes() {

        ConcurrentHashMap<String, Node> temp = new ConcurrentHashMap<>();

        LogManager.d("pollUploadNodes", "mUploadGpsQueue len = " + mUploadGpsQueue.size());
        Iterator<String> stringIterator = mUploadGpsQueue.keySet().iterator();

        int n = 0;
        while (stringIterator.hasNext() && n < MAX_POPNUMS) {
            String next = stringIterator.next();
            Node node = mUploadGpsQueue.get(next);

            // A missing value is skipped without counting toward the limit and without removing
            // its key.
            if (node == null)
                continue;
            n++;

            Node storedNode = mAllGpsMap.get(next);

            // A node is posted if it carries an alarm, is new, or replaces a stored node without
            // an alarm, so a plain update never covers a stored alarm in the posted batch.
            if (node.isHasAlarm()) {
                temp.put(node.getId(), node);
            }else if (storedNode == null){
                temp.put(node.getId(), node);
            }else if (!storedNode.isHasAlarm()){
                temp.put(node.getId(), node);
            }
            // Every taken node is written to mAllGpsMap and dequeued, whether or not it was
            // posted.
            mAllGpsMap.put(node.getId(), node);
            mUploadGpsQueue.remove(next);

        }


        // Ticks that find nothing to post send no event.
        if (temp.size() == 0)
            return;


        EventBus.getDefault().post(new MessageEvent.UpLoadVehicle(temp));

    }

    private void cancelTimer() {
        // Clears the vehicle map before stopping the timer; mDisposable is null only if startTimer
        // never ran.
        mAllGpsMap.clear();
        if (mDisposable == null)
            return;
        mDisposable.dispose();
    }
}
