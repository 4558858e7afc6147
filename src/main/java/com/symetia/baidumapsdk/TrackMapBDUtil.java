/*
 * Draws vehicle tracks on a Baidu map and animates playback along them. addTrack turns a track's
 * points into a polyline with start and end markers, stored per track id so that showTrack,
 * zoomToSpan, showOrHidenTrack and removeTrack can act on them later. For playback, prepare loads
 * one track's points into parallel coordinate and data lists and places a moving marker. play,
 * pause and setSpeed then drive a java.util.Timer whose task hops to the UI thread; each tick
 * draws one segment, moves the marker and advances the shared index. seekTrack, setpTrackProcess
 * and playTrack reposition that index, and the real-time methods draw live segments behind a
 * separate marker.
 */
package com.symetia.baidumapsdk;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.LineState;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmapdemo.utils.MapUtils;
import com.symetia.rmmapdemo.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 百度
 */
public class TrackMapBDUtil extends TrackInfoMap {

    /**
     * Log tag, used by setSpeed.
     */
    private static final String TAG = TrackMapBDUtil.class.getSimpleName();

    /**
     * Taken from the BDMapView in the constructor; every overlay in this class is added through
     * it.
     */
    private BaiduMap mBaiduMap;
    /**
     * Options of the moving playback marker, rebuilt by prepare.
     */
    private OverlayOptions mOverlayOptions;

    private BDMapView mBdMapView;
    private Context mContext; // 上下文
    /**
     * Playback coordinates, filled by prepare or playTrack; index positions here match positions
     * in mRmgpsPoints.
     */
    private List<LatLng> mLatLngList = new ArrayList<>(); // 存放的轨迹点
    /**
     * addTrack appends only points with non-zero coordinates, while prepare clears the list and
     * refills it with one entry per point, so after prepare entry i matches mLatLngList entry i.
     */
    private List<RMGPSData> mRmgpsDataList; // 回调

    /**
     * Holds both playback tracks from addTrack and live tracks from addRealTimeTrack, so one id
     * cannot be used for both.
     */
    private HashMap<Integer, RMTrack> rmTrackMap = new HashMap<>(); // 轨迹集合

    /**
     * For each track id, the overlays in the order polyline, start marker, end marker.
     */
    private HashMap<Integer, ArrayList<Overlay>> trackOverlayMap = new HashMap<>(); // 全部轨迹的overlay数据
    /**
     * addTrack stores an empty list here; showTrack only checks that the key is present.
     */
    private HashMap<Integer, ArrayList<OverlayOptions>> trackOverlayOptionMap = new HashMap<>(); // 轨迹的overlyoption数据

    /**
     * Its allSourceDataHashMap and allVehicleNameMarker maps, keyed by vehicle id, are updated as
     * the playback marker moves.
     */
    private BaseMapBDUtil mBaseInfoMap;

    /**
     * True while a track is shown; showTrack returns early when the entry is true.
     */
    private HashMap<Integer, Boolean> trackIsShowMap = new HashMap<>();// 轨迹显示状态记录

    /**
     * After addTrack, holds the index of the last point whose coordinates are not both zero;
     * calcIsBreakOff reads it.
     */
    private int breakOffIndex = -1; // 断点 -1表示没有断点

    private final static int TRACK_STATE_PLAY = 1; // 轨迹运行状态
    private final static int TRACK_STATE_PAUSE = 2; // 轨迹暂停状态
    private final static int TRACK_STATE_STOP = 3;  // 轨迹停止状态
    /**
     * Static and volatile, so it is shared by every instance of this class; it is written on the
     * caller's thread and read in ticks posted to the UI thread.
     */
    private static volatile int TRACK_STATE; // 轨迹状态
    /**
     * Start of the next segment to draw, as a position in mLatLngList.
     */
    private int index = 0; // 当前位置
    /**
     * Timer delay and period in milliseconds, passed to Timer.schedule; 1000 by default.
     */
    private int speed = 100 * 10; // 默认播放速度

    private String mName; // 名称
    private String mVehicleId;
    /**
     * Rebuilt from a rendered view on each playback step.
     */
    private BitmapDescriptor mIconDescriptor = null;
    private Marker marker = null; // 移动的marker

    /**
     * While false, setMapCenter does nothing; stop sets it to false and no code here sets it back
     * to true.
     */
    private boolean isCenter = true;

    /**
     * Recreated by resetTimer before each schedule, because a cancelled Timer, or a TimerTask that
     * has already been scheduled, cannot be scheduled again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private List<RMGPSPoint> mRmgpsPoints; // 根据轨迹id获取到轨迹列表

    /**
     * Set by prepare; play uses it to choose between timer ticks and a seek.
     */
    private boolean isOnlyGps; // 只有gps

    /**
     * Progress overlays drawn during playback; seekTrack, stop and setpTrackProcess remove them
     * from the map through this list.
     */
    private ArrayList<Overlay> callbackOverlayMap = new ArrayList<>(); // 回退时保存的轨迹

    /**
     * Set by prepare and used by the playback methods in place of their trackId arguments.
     */
    private int mTrackID = -1; // 当前轨迹id
    /**
     * One field for all live tracks; each first point of a live track replaces it.
     */
    private Marker realTimeMarker; //实时轨迹的marker
    private View vehicleView;// 头像的view
    private BitmapDescriptor realtimeIcon;
    // 实时数据的overlay记录
    private SparseArray<ArrayList<Overlay>> realTimeOverlayOptionListMap = new SparseArray<>();

    /**
     * Last pause flag seen by seekTrack and nativePlay, so pause is called only when the flag
     * changes.
     */
    private boolean isUpPause = false; // 是否暂停

    /**
     * Minimum gap in milliseconds between two calls to the track time listener.
     */
    private static final long DELAY_TIME = 200;
    private long mStartTime = System.currentTimeMillis();

    /**
     * The cast throws ClassCastException if the map view's base helper is not a BaseMapBDUtil.
     */
    public TrackMapBDUtil(Context context, BDMapView baiduMap) {
        mContext = context;
        mBdMapView = baiduMap;
        mBaiduMap = mBdMapView.getBaiduMap();
        mBaseInfoMap = (BaseMapBDUtil) mBdMapView.getBaseInfoMapUtil();
        mRmgpsDataList = new ArrayList<>();
    }

    @Override
    public void addTrack(RMTrack track) {
        // A null track, an id that is already known, or a null point list adds nothing.
        if (track == null) {
            return;
        }
        if (rmTrackMap.containsKey(track.getTrackID())) {
            return;
        }
        // These fields are overwritten before the null point list check, so even a rejected track
        // changes them.
        mName = track.getTrackName(); // 获取名称
        mVehicleId = track.getVehicleId();
        mRmgpsPoints = track.getPointList();
        ArrayList<OverlayOptions> arrayList = new ArrayList<>();
        if (track.getPointList() == null) {
            return;
        }
        List<LatLng> pointList = new ArrayList<LatLng>();
        double lat = 0.0, lon = 0.0;
        // Points at exactly (0, 0) are skipped; for points (0,0), (30,120), (31,121), pointList
        // gets two entries and breakOffIndex ends at 2.
        for (int j = 0; j < mRmgpsPoints.size(); j++) {
            // 获取点
            RMGPSPoint rmgpsPoint = mRmgpsPoints.get(j);
            lat = rmgpsPoint.getLatitude();
            lon = rmgpsPoint.getLongitude();
            // 获取gps点
            if (!(0.0 == lat && 0.0 == lon)) {
                LatLng point = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
                RMGPSData data = new RMGPSData.RMGPSDataBuild()
                        .setVehicleName(mName)
                        .setTime(rmgpsPoint.getGpsTime())
                        .setVehicleID(mVehicleId)
                        .setRMGPSPoint(rmgpsPoint)
                        .setSpeed(rmgpsPoint.speed)
                        .build();

                // 记录
                mRmgpsDataList.add(data);

                // 计算当前是否断开
                breakOffIndex = j;
                pointList.add(point);
                if ((j + 1) == track.getPointList().size()) {

                }
            }
        }

        // When every point was skipped, nothing is drawn and the track is not registered, so
        // prepare and the show methods ignore its id.
        if (pointList.isEmpty()) {
            return;
        }
        // 构建折线的建设
        OverlayOptions options = new PolylineOptions()
                .width(5)
                .color(track.getTrackColor())
                .points(pointList)
                .zIndex(8); // 设置轨迹和起始点的等级相同
        ArrayList<Overlay> overlays = new ArrayList<>();
        // The polyline goes first in the list, then the start and end markers; zoomToSpan reads
        // only the markers.
        overlays.add(mBaiduMap.addOverlay(options));

        // pointList.get(0) needs at least one valid point, which the check above ensures.
        MarkerOptions ooStart = new MarkerOptions()
                .position(pointList.get(0))
                .icon(BitmapDescriptorFactory.fromResource(com.symetia.rmmapdemo.R.drawable.map_loc))
                .zIndex(8)
                .draggable(true);

        // With a single valid point, the start and end markers sit at the same position.
        MarkerOptions ooEnd = new MarkerOptions()
                .position(pointList.get(pointList.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(com.symetia.rmmapdemo.R.drawable.map_loc))
                .zIndex(8)
                .draggable(true);

        overlays.add(mBaiduMap.addOverlay(ooStart));
        overlays.add(mBaiduMap.addOverlay(ooEnd));
        trackOverlayMap.put(track.getTrackID(), overlays);

        rmTrackMap.put(track.getTrackID(), track); // 添加到轨迹列表

        // Registering here is what lets showTrack accept this id.
        trackOverlayOptionMap.put(track.getTrackID(), arrayList); // 添加轨迹数据

        // 显示轨迹
        showTrack(track.getTrackID());

    }

    @Override
    public void setMarker(RMGPSPoint point, int resId) {
        // 添加marker
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(resId);
        LatLng endLatlng = new LatLng(point.latitude, point.longitude);
        OverlayOptions option = new MarkerOptions()
                .position(endLatlng)
                .icon(mCurrentMarker);
        mBaiduMap.addOverlay(option);

        // This replaces any earlier click listener on the map and fires for every marker clicked,
        // not only this one; the reported data carries only the clicked position.
        mBaiduMap.setOnMarkerClickListener(marker -> {
            if (null == onMarkerClickListener) {
                // Returning false leaves the click to the map's default handling.
                return false;
            }
            RMGPSData rmData = new RMGPSData();
            LatLng position = marker.getPosition();
            rmData.mRMGPSPoint = new RMGPSPoint(position.latitude, position.longitude);
            onMarkerClickListener.onMyMarkerClick(rmData);
            return true;
        });

    }


    /**
     * 判断长度是否包含断点，
     *
     * @param locationPoint
     * @return 断点位置为5或9时为真
     */
    private boolean calcIsBreakOff(ArrayList<LatLng> locationPoint) {
        // The result depends only on breakOffIndex from the last addTrack, not on the list passed
        // in.
        if (breakOffIndex == 5 || breakOffIndex == 9) {// 默认轨迹中有一个段是断开的
            return true;
        }
        return false;
    }


    /**
     * Does nothing for an unknown id or for a track that is already marked as shown.
     */
    public void showTrack(int currentTrackIndex) {
        if (!trackOverlayOptionMap.containsKey(currentTrackIndex)) {
            return;
        }
        //判断是否已经显示，如果已经显示，则不做显示
        if (trackIsShowMap.containsKey(currentTrackIndex) && trackIsShowMap.get(currentTrackIndex)) {
            return;
        }
        //如果没有显示，则计算并显示
        ArrayList<OverlayOptions> arrayList = trackOverlayOptionMap.get(currentTrackIndex);
        ArrayList<LatLng> latLngArrayList = new ArrayList<LatLng>();
        for (OverlayOptions options : arrayList) {

        }
        // Centers on the first entry of mRmgpsPoints, which is the list most recently loaded by
        // addTrack, prepare or minGpsIndex, whatever id is passed in.
        setMapCenter(mRmgpsPoints.get(0).latitude, mRmgpsPoints.get(0).longitude);
        // Later calls return early until showOrHidenTrack(false) or removeTrack clears this entry.
        trackIsShowMap.put(currentTrackIndex, true);
    }

    /**
     * Fits the view to the track's Marker overlays, which are its start and end points; the
     * polyline is not included in the bounds.
     */
    public void zoomToSpan(int currentTrackIndex) {
        if (!trackOverlayMap.containsKey(currentTrackIndex)) {
            return;
        }
        ArrayList<Overlay> overlayArrayList = trackOverlayMap.get(currentTrackIndex);

        if (overlayArrayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlayOptions : overlayArrayList) {
                if (overlayOptions instanceof Marker) {
                    builder.include(((Marker) overlayOptions).getPosition());
                }
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }


    @Override
    public void removeTrack(int trackIndex) {
        if (!trackOverlayMap.containsKey(trackIndex)) {
            return;
        }
        ArrayList<Overlay> arrayList = trackOverlayMap.get(trackIndex);
        if (arrayList != null && !arrayList.isEmpty()) {
            for (Overlay tmpOverlay : arrayList) {
                tmpOverlay.remove();
            }
        }
        trackIsShowMap.remove(trackIndex); //移除展示的状态
        trackOverlayOptionMap.remove(trackIndex);
        ArrayList<Overlay> overlayArrayList = trackOverlayMap.get(trackIndex);
        for (Overlay overlay : overlayArrayList) {
            overlay.remove();
        }
        trackOverlayMap.remove(trackIndex);
        trackOverlayOptionMap.remove(trackIndex);
        rmTrackMap.remove(trackIndex);
        trackIsShowMap.remove(trackIndex);
    }

    @Override
    public void showOrHidenTrack(int trackIndex, boolean isShow) {

        if (!trackOverlayMap.containsKey(trackIndex)) {
            return;
        }
        ArrayList<Overlay> arrayList = trackOverlayMap.get(trackIndex);
        if (arrayList != null && !arrayList.isEmpty()) {
            for (Overlay tmpOverlay : arrayList) {
                tmpOverlay.setVisible(isShow);
            }
        }
        trackIsShowMap.put(trackIndex, isShow);
    }

    @Override
    public void prepare(Object... args) {
        // args[0] is the track id and args[1] the only-GPS flag, both read through toString; fewer
        // than two args throws ArrayIndexOutOfBoundsException, and a non-numeric id throws
        // NumberFormatException.
        mTrackID = Integer.valueOf(args[0].toString());
        // Boolean.valueOf yields true only for the text "true", in any letter case.
        isOnlyGps = Boolean.valueOf(args[1].toString());

        // 判断是否有轨迹数据
        if (!rmTrackMap.containsKey(mTrackID)) {
            return;
        }
        RMTrack track = rmTrackMap.get(mTrackID);
        mRmgpsPoints = track.getPointList();
        if (null == mRmgpsPoints) {
            return;
        }
        mName = track.getTrackName();
        mVehicleId = track.getVehicleId();
        // Both lists are rebuilt from the same points, including (0, 0) ones, so one index selects
        // matching entries in mLatLngList, mRmgpsDataList and mRmgpsPoints.
        mLatLngList.clear();
        mRmgpsDataList.clear();
        for (RMGPSPoint trackLatLng : mRmgpsPoints) {
            mLatLngList.add(new LatLng(trackLatLng.latitude, trackLatLng.longitude)); // 添加点
            mRmgpsDataList.add(new RMGPSData.RMGPSDataBuild()
                    .setVehicleName(mName)
                    .setTime(trackLatLng.getGpsTime())
                    .setVehicleID(mVehicleId)
                    .setRMGPSPoint(trackLatLng)
                    .setSpeed(trackLatLng.speed)
                    .build());
        }
        // An empty point list makes get(0) throw here.
        RMGPSPoint startPoint = mRmgpsPoints.get(0);
        mIconDescriptor = BitmapDescriptorFactory.fromView(MapUtils.getBitMap((Activity) mContext, mName, startPoint.direction * 100, false, mName, false, LineState.ONLINE));
        LatLng mark = new LatLng(mLatLngList.get(0).latitude, mLatLngList.get(0).longitude);
        // The anchor puts the icon's horizontal middle, three quarters of the way down, on the
        // point.
        mOverlayOptions = new MarkerOptions().position(mark).icon(mIconDescriptor).anchor(0.5f, 0.75f);
        // Removing the old marker keeps a single moving marker on the map.
        if (null != marker) {
            marker.remove();
        }
        //给地图添加覆盖层
        marker = (Marker) (mBaiduMap.addOverlay(mOverlayOptions));
        // 更新marker数据
        mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(0));
        mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, marker);
    }

    @Override
    public void play(int trackId) {
        // With only GPS points, the first tick comes after one speed period, 1000 ms by default;
        // otherwise trackId is used as a time in seconds and handed to seekTrack.
        TRACK_STATE = TRACK_STATE_PLAY;
        if (isOnlyGps) { //只有点 就开始播放
            resetTimer(); //启动执行
            mTimer.schedule(mTimerTask, speed, speed);
        } else { //否则等待数据
            seekTrack(trackId, false);
        }
    }

    @Override
    public void seekTrack(int trackId, boolean isPause) {
        if (!callbackOverlayMap.isEmpty() && callbackOverlayMap.size() > 0) {
            for (int i = 0; i < callbackOverlayMap.size(); i++) {
                Overlay overlay = callbackOverlayMap.get(i);
                overlay.remove();
            }
        }
        callbackOverlayMap.clear();
        int minIndex = minGpsIndex(trackId);
        // 判断是否播放完毕
        if (minIndex + 1 >= mLatLngList.size()) {
            pause(mTrackID, true);
            return;
        }
        if (isUpPause != isPause) { //或否恢复
            pause(mTrackID, isPause);
            isUpPause = isPause;
        }
        List<LatLng> latLngList = new ArrayList<>();
        // The loop includes minIndex, so minIndex 3 gives four points.
        for (int i = 0; i <= minIndex; i++) {
            latLngList.add(mLatLngList.get(i));
        }
        // A polyline needs at least two points.
        if (latLngList.size() >= 2) {
            // The options are built on an IO thread and the overlay is added on the main thread,
            // so it joins callbackOverlayMap after this method has returned.
            Observable.fromCallable(() ->
                    new PolylineOptions().width(5).color(RMTrack.COLOR_RED).points(latLngList).zIndex(8))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(polylineOptions -> callbackOverlayMap.add(mBaiduMap.addOverlay(polylineOptions)));
        }
        if (index != minIndex) {
            index = minIndex;
            // When index moves, trackId becomes that point's time, so nativePlay's currentSecond
            // == trackId check then holds.
            trackId = mRmgpsPoints.get(index).getSecondTime();
        }
        nativePlay(trackId, isPause);
    }


    /**
     * Walks forward while the next point's time is no farther from currentTimes than the previous
     * one; for times 0, 10, 20, 30 and currentTimes 14, k=1 moves to index 1 (4 against 14) and
     * k=2 stops (6 against 4), returning 1.
     */
    private int minGpsIndex(int currentTimes) {
        int seekIndex = 0;
        // 根据轨迹id获取到列表, 选取最接近的点
        if (null == rmTrackMap.get(mTrackID)) {
            return seekIndex;
        }
        // Reloads mRmgpsPoints from mTrackID; a missing track or empty list gives 0.
        mRmgpsPoints = rmTrackMap.get(mTrackID).getPointList();
        if (null == mRmgpsPoints || mRmgpsPoints.size() == 0) {
            return seekIndex;
        }
        int temFirst = 0;
        temFirst = mRmgpsPoints.get(0).getSecondTime();
        for (int k = 1; k < mRmgpsPoints.size(); k++) {
            int temSecond = mRmgpsPoints.get(k).getSecondTime();
            //后一个点距离
            int nextDistance = Math.abs(temSecond - currentTimes);
            //前一个点距离
            int prevDistance = Math.abs(temFirst - currentTimes);
            if (nextDistance > prevDistance) {
                break;
            }
            temFirst = temSecond;
            seekIndex = k;
        }
        return seekIndex;
    }


    /**
     * This is posted to the UI thread once per speed period, so index is advanced on the same
     * thread that draws the segments.
     */
    private void nativePlay() {
        // Ticks still queued after a pause or stop do nothing, because of this state check.
        if (TRACK_STATE == TRACK_STATE_PLAY) {// 轨迹播放的时候才能添加
            // 判断边界
            if (index + 1 >= mLatLngList.size()) {
                pause(mTrackID, true); // 走完后直接暂停
                return;
            }
            addOverlayOptions();

            /**记录最新的时间*/
            if (onUpdateTrackTimeListener != null && mRmgpsDataList.size() > 0) {
                // This reads the entry for the next point, so mRmgpsDataList is expected to be at
                // least as long as mLatLngList. prepare builds both lists from the same points.
                RMGPSData rmgpsData = mRmgpsDataList.get(index + 1);
                long now = System.currentTimeMillis();
                // Fires at most once per 200 ms; with the default 1000 ms period, every tick
                // fires.
                if ((now - mStartTime) >= DELAY_TIME) {
                    onUpdateTrackTimeListener.onUpdateTrackTime(rmgpsData);
                    mStartTime = now;
                }
            }
            if (null != callback) {
                // The callback gets index before it is incremented.
                callback.callback(index);
            }
            index++;
        }
    }


    /**
     * 添加轨迹 给UI线程执行
     */
    final void addOverlayOptions() {
        if (TRACK_STATE != TRACK_STATE_PLAY) {
            return;
        }
        // 判断边界
        if (index >= mLatLngList.size() - 2 || index >= mRmgpsPoints.size() - 2) {
            return;
        }
        List<LatLng> latLngList = new ArrayList<>();
        latLngList.add(mLatLngList.get(index));
        latLngList.add(mLatLngList.get(index + 1));
        // rmTrackMap must hold mTrackID here, because its line width and color are read without a
        // check.
        OverlayOptions options = new PolylineOptions()
                .width(rmTrackMap.get(mTrackID).getCallbackLineWidth())
                .color(rmTrackMap.get(mTrackID).getCallbackLineColor())
                .points(latLngList);
        Overlay overlay = mBaiduMap.addOverlay(options);

        // Recorded so that a seek, stop or reset to zero can remove it.
        callbackOverlayMap.add(overlay);
        // 更新位置
        if (mRmgpsPoints.size() == 0) {
            return;
        }
        RMGPSPoint startPoint;
        startPoint = mRmgpsPoints.get(index);
        // The icon is redrawn from the point's direction each step.
        mIconDescriptor = BitmapDescriptorFactory.fromView(MapUtils.getBitMap((Activity) mContext, mName, startPoint.direction * 100, false, mName, false, LineState.ONLINE));
        //添加跟随
        setMapCenter(latLngList.get(1).latitude, latLngList.get(1).longitude);
        if (mIconDescriptor != null && marker != null) {
            marker.setIcon(mIconDescriptor);
            marker.setPosition(latLngList.get(1));
        }
        // 更新当前点的数据
        if (mRmgpsDataList.size() > 0) {
            // The data published is for index, the start of the segment, while the marker stands
            // at index + 1.
            mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(index));
        }
        mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, marker);
    }


    /**
     * Takes one step on request from seekTrack rather than from the timer.
     */
    private void nativePlay(int trackId, boolean isPause) {

        // 判断边界
        if (index + 1 >= mLatLngList.size() || mLatLngList.size() == 0 || isPause || null == mRmgpsPoints || mRmgpsPoints.size() == 0) {
            pause(mTrackID, true);
            return;
        }
        if (isUpPause != isPause) { //或否恢复
            pause(mTrackID, isPause);
            isUpPause = isPause;
        }

        int currentSecond = mRmgpsPoints.get(index).getSecondTime();
        int endSecond = mRmgpsPoints.get(mRmgpsPoints.size() - 1).getSecondTime();
        // Activity.runOnUiThread runs the action at once on the UI thread, otherwise it posts it;
        // when posted, index++ below runs first and the drawn segment starts at the incremented
        // index.
        if (currentSecond == trackId || trackId < endSecond) {
            ((Activity) mContext).runOnUiThread(() -> addOverlayOptions());

            index++;
        }
    }

    /**
     * Cancels and replaces both timer and task; the task runs on the timer thread and passes
     * nativePlay to the UI thread.
     */
    private void resetTimer() {
        freeTimer();
        freeTimerTask(); //停止
        mTimer = new Timer(); //创建一个新的
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // An empty coordinate list makes each tick do nothing.
                if (mLatLngList != null && mLatLngList.size() > 0) {
                    ((Activity) mContext).runOnUiThread(() -> nativePlay());
                }
            }
        };
    }

    private void freeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void freeTimerTask() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void pause(int trackId, boolean isPause) {
        if (isPause) {
            TRACK_STATE = TRACK_STATE_PAUSE;
            // 清空 避免内存溢出
            freeTimer();
            freeTimerTask();
        } else {
            TRACK_STATE = TRACK_STATE_PLAY;
            resetTimer();
            mTimer.schedule(mTimerTask, speed, speed);
        }
    }

    @Override
    public void setSpeed(int trackId, int speed, boolean isPause) {
        LogManager.e(TAG, "nativePlay(seconds, isPause) setSpeed" + System.currentTimeMillis());
        // At the last point, this pauses instead of changing speed.
        if (index + 1 >= mLatLngList.size()) {
            pause(mTrackID, true); // 走完后直接暂停
            return;
        }
        // If playback is not running, the timer is recreated but never scheduled and the old speed
        // is kept.
        resetTimer();
        // 播放
        if (TRACK_STATE == TRACK_STATE_PLAY) {
            this.speed = speed;
            mTimer.schedule(mTimerTask, this.speed, this.speed);
        }
    }

    @Override
    public void stop(int trackId) {
        TRACK_STATE = TRACK_STATE_STOP;
        freeTimer();
        freeTimerTask();
        index = 0;
        speed = 100 * 10;
        isCenter = false;

        // These clear the base helper's maps for every vehicle, not only this track's.
        mBaseInfoMap.allSourceDataHashMap.clear();
        mBaseInfoMap.allVehicleNameMarker.clear();
        mRmgpsDataList.clear();

        if (null != marker) {
            marker.remove();
        }
        if (!callbackOverlayMap.isEmpty() && callbackOverlayMap.size() > 0) {
            for (int i = 0; i < callbackOverlayMap.size(); i++) {
                Overlay overlay = callbackOverlayMap.get(i);
                overlay.remove();
            }
        }
        callbackOverlayMap.clear();
        mIconDescriptor = null;
        marker = null;

    }

    @Override
    public void setpTrackProcess(int trackId, int index) {

        if (TRACK_STATE == TRACK_STATE_STOP) { // 停止需要
            return;
        }
        // State is pause during the redraw and play afterwards, whatever it was before, though
        // ticks only come if a timer is scheduled.
        TRACK_STATE = TRACK_STATE_PAUSE;
        // 加载后停留在进度位置
        if (index == mLatLngList.size()) {
            List<LatLng> latLngList = mLatLngList.subList(this.index, mLatLngList.size());
            this.index = mLatLngList.size() - 2; // 置为最后一个
            OverlayOptions options = new PolylineOptions()
                    .width(rmTrackMap.get(trackId).getCallbackLineWidth())
                    .color(rmTrackMap.get(trackId).getCallbackLineColor()).points(latLngList);
            Overlay overlay = mBaiduMap.addOverlay(options);
            callbackOverlayMap.add(overlay);
        } else if (index == 0) {
            this.index = 0;
            if (!callbackOverlayMap.isEmpty() && callbackOverlayMap.size() > 0) {
                for (int i = 0; i < callbackOverlayMap.size(); i++) {
                    Overlay overlay = callbackOverlayMap.get(i);
                    overlay.remove();
                }
            }
            callbackOverlayMap.clear();
        } else {
            List<LatLng> latLngList = mLatLngList.subList(0, index);
            // Drawn only when more than two points precede index.
            if (latLngList.size() > 2) {
                OverlayOptions options = new PolylineOptions()
                        .width(rmTrackMap.get(trackId).getCallbackLineWidth())
                        .color(rmTrackMap.get(trackId).getCallbackLineColor()).points(latLngList);
                Overlay overlay = mBaiduMap.addOverlay(options);
                callbackOverlayMap.add(overlay);
            }
            this.index = index - 1;
        }
        TRACK_STATE = TRACK_STATE_PLAY;
    }


    @Override
    public void playTrack(int trackId, int index) {
        List<LatLng> latLngList = new ArrayList<>();
        // When prepare was not called, or after a stop, the point list and marker are rebuilt from
        // the track here.
        if (mLatLngList.size() == 0 || null == marker) {
            if (!rmTrackMap.containsKey(trackId)) {
                return;
            }
            if (null == rmTrackMap.get(trackId).getPointList()) {
                return;
            }
            mLatLngList.clear();
            for (RMGPSPoint trackLatLon : rmTrackMap.get(trackId).getPointList()) {
                mLatLngList.add(new LatLng(trackLatLon.latitude, trackLatLon.longitude)); // 添加点
            }
            // Built with direction 0 and the current mName.
            mIconDescriptor = BitmapDescriptorFactory.fromView(MapUtils.getBitMap((Activity) mContext, mName, 0, false, mName, false, LineState.ONLINE));
            MarkerOptions option = new MarkerOptions().position(mLatLngList.get(0)).icon(mIconDescriptor);
            mBaiduMap.addOverlay(option);
            marker = (Marker) mBaiduMap.addOverlay(option);
        }
        // 判断边界
        if (index + 1 >= mLatLngList.size()) {
            TRACK_STATE = TRACK_STATE_STOP;
            return;
        }
        latLngList.add(mLatLngList.get(index));
        latLngList.add(mLatLngList.get(index + 1));
        OverlayOptions options = new PolylineOptions()
                .width(rmTrackMap.get(trackId).getCallbackLineWidth())
                .color(rmTrackMap.get(trackId).getCallbackLineColor()).points(latLngList);
        mBaiduMap.addOverlay(options);
        // 更换到下一个点
        setMapCenter(latLngList.get(1).latitude, latLngList.get(1).longitude);
        marker.setPosition(latLngList.get(1));
    }

    /**
     * 增加外部添加的轨迹点
     * @param rmTrack
     */
    @Override
    public void addRealTimeTrack(RMTrack rmTrack) {
        if (rmTrack == null){
            return;
        }
        int trackId = rmTrack.getTrackID();
        if (rmTrackMap.containsKey(trackId)) {
            return;
        }
        rmTrackMap.put(trackId, rmTrack); // 添加到轨迹列表
        realTimeOverlayOptionListMap.put(trackId, new ArrayList<Overlay>());//创建空列表
    }

    /**
     * 增加实时GPS数据
     * @param trackID
     * @param rmgpsData
     */
    @Override
    public void addRealTimeRMGPSData(int trackID, RMGPSData rmgpsData) {
        if (rmgpsData == null || rmgpsData.mRMGPSPoint == null) {
            return;
        }
        if (rmTrackMap.containsKey(trackID)) {
            RMTrack rmTrack= rmTrackMap.get(trackID);
            CopyOnWriteArrayList<RMGPSPoint> rmgpsPoints = rmTrack.getPointList();
            if (null == rmgpsPoints) {
                rmgpsPoints = new CopyOnWriteArrayList<RMGPSPoint>();
                rmTrack.setPointList(rmgpsPoints);
            }
            // Only an empty list gets the point added here; larger lists are not extended by this
            // method.
            if (rmgpsPoints.isEmpty()) {
                rmgpsPoints.add(rmgpsData.mRMGPSPoint);
            }
            // 只有一个点，添加marker
            if (rmgpsPoints.size() == 1) {
                RMGPSPoint startPoint = rmgpsPoints.get(0);
                // 添加marker
                MarkerOptions option = new MarkerOptions()
                        .position(new LatLng(startPoint.latitude, startPoint.longitude))
                        .icon(realtimeIcon)
                        .zIndex(9);
                realTimeMarker = (Marker)mBaiduMap.addOverlay(option);
            } else {
                // The segment runs from the second-to-last stored point to the new point.
                RMGPSPoint lastPoint = rmgpsPoints.get(rmgpsPoints.size() - 2);
                // 构建LatLng
                List<LatLng> realTimeLatLngs = new ArrayList<LatLng>(2);
                realTimeLatLngs.add(new LatLng(lastPoint.latitude, lastPoint.longitude));
                LatLng latLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
                realTimeLatLngs.add(latLng);
                OverlayOptions realTimeTrackOption = new PolylineOptions().width(5)
                        .color(RMTrack.COLOR_RED)
                        .points(realTimeLatLngs);
                Overlay realTimeOverlay = mBaiduMap.addOverlay(realTimeTrackOption);
                ArrayList<Overlay> overlayArrayList;
                // 实时画线
                if (realTimeOverlayOptionListMap.get(trackID, null) != null) {
                    overlayArrayList = realTimeOverlayOptionListMap.get(trackID);
                    overlayArrayList.add(realTimeOverlay);
                    realTimeOverlayOptionListMap.put(trackID, overlayArrayList);
                }
                // 更新头像
                vehicleView = ViewUtil.getVehicleView(mContext, rmgpsData);
                realtimeIcon = BitmapDescriptorFactory
                        .fromView(vehicleView);
                realTimeMarker.setIcon(realtimeIcon);
                realTimeMarker.setPosition(latLng);
            }
        }
    }

    @Override
    public void removeRealTimeTrack(int trackID) {
        if (rmTrackMap.containsKey(trackID)) {
            rmTrackMap.remove(trackID);
            if (realTimeOverlayOptionListMap.get(trackID, null) != null) {
                for (Overlay overlay : realTimeOverlayOptionListMap.get(trackID)) {
                    overlay.remove();
                }
            }
            realTimeOverlayOptionListMap.remove(trackID);
            if (realTimeMarker != null) {
                realTimeMarker.remove();
            }
            if (realtimeIcon != null) {
                realtimeIcon.recycle();
            }
        }
    }

    /**
     * Does nothing while isCenter is false; otherwise the move runs on the UI thread.
     */
    private void setMapCenter(final double lat, final double lon) {
        if (!isCenter) {
            return;
        }
        ((Activity) mContext).runOnUiThread(() -> {
            mBaseInfoMap.setMapCenter(lat, lon);
        });
    }
}
