/*
 * Draws vehicle GPS positions on a Baidu map and groups vehicles whose screen positions fall close
 * together into one count marker. addVehicleGPSOnMap stores each record, keeps only vehicles
 * inside the visible bounds, and passes them to clusterAlgorithm, which puts each vehicle into a
 * cluster item. It then calls addClusterItemToMapVehicle, which compares each item's pending add,
 * update and remove sets and its previous count to decide between one count marker and one marker
 * per vehicle. updateVehicleGPS moves vehicles between items and ends with the same render pass,
 * while removeVehicle edits a single item directly. The grouping state lives in
 * allSourceDataHashMap, allSourceClusterItemList, allVehicleClusterHashMap and
 * allNoPaintVehicleList. Separate maps track location pins, custom view markers and device
 * overlays.
 */
package com.symetia.baidumapsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.api.BaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmapdemo.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseMapBDUtil extends BaseInfoMap {

    /**
     * Log tag used with LogManager for messages written under the class name.
     */
    private static final String TAG = BaseMapBDUtil.class.getSimpleName();
    /**
     * Holds the vehicle name passed to lockVehicleByName with isLock true, and goes back to empty
     * on unlock.
     */
    private String lockVehicle = "";
    /**
     * Latest GPS record for each vehicle id. The render steps read positions from here, so a
     * record must be stored before its id is drawn or moved.
     */
    Map<String, RMGPSData> allSourceDataHashMap = new ConcurrentHashMap<>();
    //存放分类的聚合数据
    private List<RMBDClusterItem> allSourceClusterItemList = new ArrayList<>();
    //存放所有车辆对应的聚合项--车辆对聚合的映射
    private Map<String, RMBDClusterItem> allVehicleClusterHashMap = new ConcurrentHashMap<>();
    //存放非绘制点的所有车辆
    private ArrayList<String> allNoPaintVehicleList = new ArrayList<>();
    /**
     * Marker for each vehicle drawn on its own, keyed by vehicle id. Vehicles hidden inside a
     * count marker have no entry, so peakInMap and recycle reach only individually drawn vehicles.
     */
    Map<String, Marker> allVehicleNameMarker = new ConcurrentHashMap<>();
    /**
     * Markers keyed by pin id from addMarkIconToMap(List), and by vehicle id for the custom view
     * markers made in getBitmapDescriptor.
     */
    private Map<String, Marker> markDataMap = new HashMap<>();
    /**
     * Pin data kept beside markDataMap under the same keys.
     */
    private Map<String, RMMarkData> markerDataHashMap = new HashMap<>();
    /**
     * Overlays created by addOverlay, one per device id, so a repeat call moves the existing
     * marker instead of adding another.
     */
    private Map<String, Marker> mDeviceId_MarkerMap = new HashMap<>();
    private BDMapView mBDMapView;
    private MapView mMapView;
    /**
     * Pending subscription of addMarkIconToMap(View, RMGPSData); it is disposed before each new
     * call, so only the latest request completes.
     */
    private Disposable addMarkIconToMapDisposable;
    private BaiduMap mBaiduMap;
    private Context mContext;
    //最大聚合缩放级别
    private static int sMaxClusterZoom = 15;
    /**
     * z-index given to every marker here; getBitmapDescriptor raises it by 4 for alarm vehicles.
     */
    private static final int ZOOM_INDEX = 5;
    /**
     * Items holding at least this many vehicles draw one count marker; items with fewer draw each
     * vehicle separately.
     */
    private static final int MAX_CLUSTER_NUM = 2;
    /**
     * Captured on every addVehicleGPSOnMap call and returned by getProjection; stays null until
     * the first call.
     */
    private Projection mProjection;
    /**
     * True only while mapMoveNoPaint replays queued vehicles, so isFilterMap does not store again
     * records that came from allSourceDataHashMap.
     */
    private boolean isCore = false;
    /**
     * Every descriptor built by getBitmapDescriptor is appended here and never removed within this
     * class.
     */
    public List<BitmapDescriptor> descriptors = new CopyOnWriteArrayList<>();

    /**
     * Takes the MapView and BaiduMap from the wrapper view. Later calls rely on both, so the
     * wrapper must already hold them.
     */
    BaseMapBDUtil(Context context, BDMapView bdMapView) {
        mContext = context;
        mBDMapView = bdMapView;
        mMapView = mBDMapView.getMapView();
        mBaiduMap = mBDMapView.getBaiduMap();

        mMapView.showZoomControls(false);

        // For example, a max zoom of 21 gives 14. The field is static, so the most recently built
        // instance sets the zoom that setVehicleToMapCenter uses for all instances.
        sMaxClusterZoom = (int) (mBaiduMap.getMaxZoomLevel() - 7);
    }

    /**
     * Keeps the wrapper's current zoom and animates only the center to the given coordinate. It
     * does nothing if either map reference is null.
     */
    @Override
    public void setMapCenter(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        if (null == mBDMapView || null == mBaiduMap) {
            return;
        }
        LogManager.d(TAG, "mBDMapView.getZoom() is " + mBDMapView.getZoom());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(mBDMapView.getZoom());
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    @Override
    public void setMapZoomLevel(float zoom) {
        // The max zoom is cut down to an int, so 21.5 becomes 21. A zoom outside the range is
        // ignored rather than clamped.
        int max = (int) mBaiduMap.getMaxZoomLevel();
        if (zoom < mBaiduMap.getMinZoomLevel() || zoom > max) {
            return;
        }
        LogManager.d(TAG, "max is " + max);
        // Applies the new zoom at once, without the animation that setMapCenter uses.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoom);
        mBaiduMap.setMapStatus(update);
    }

    /**
     * Synchronized so two batches cannot interleave their changes to the shared cluster lists. The
     * projection is refreshed even when the batch is empty.
     */
    @Override
    public synchronized void addVehicleGPSOnMap(final List<RMGPSData> rmvGPSDatas) {
        mProjection = mBaiduMap.getProjection();
        if (rmvGPSDatas == null || rmvGPSDatas.isEmpty()) {
            return;
        }

        // Runs before clustering, which converts positions using mBDMapView's corner coordinates
        // and xScale/yScale fields.
        mBDMapView.setScale();

        // Stores every record (unless replaying) and keeps only on-screen ones; the others are
        // queued in allNoPaintVehicleList.
        CopyOnWriteArrayList<RMGPSData> filterData = isFilterMap(rmvGPSDatas);
        clusterAlgorithm(filterData);
        // Renders every item, not just the ones this batch touched; items with no pending changes
        // are skipped inside.
        addClusterItemToMapVehicle(allSourceClusterItemList);
    }

    /**
     * Null-tolerant helper: a missing marker is logged and ignored.
     */
    private void removeMarker(Marker marker) {
        if (null == marker) {
            LogManager.d("removeMarker", "null == marker");
            return;
        }
        marker.remove();
    }

    //车辆属性全部更新
    @Override
    public void resetClusterAll(boolean isClear) {
        for (RMBDClusterItem rmBDClusterItem : allSourceClusterItemList) {
            if (null != rmBDClusterItem.mClusterMarker) {
                removeMarker(rmBDClusterItem.mClusterMarker);
            }
            for (Marker overlay : rmBDClusterItem.noClusterMap.values()) {
                removeMarker(overlay);
            }
            rmBDClusterItem.noClusterMap.clear();
        }
        allVehicleClusterHashMap.clear();
        allSourceClusterItemList.clear();
        allNoPaintVehicleList.clear();
        if (isClear) {
            // BaiduMap.clear removes every overlay, including pins and device overlays drawn by
            // other methods.
            clearOverlay();
        }
        // Passes a copy, because isFilterMap writes back into allSourceDataHashMap while iterating
        // the batch.
        addVehicleGPSOnMap(new ArrayList<>(allSourceDataHashMap.values()));
        isCore = false;
    }

    public void mapMoveNoPaint() {
        //只针对地图移动后，之前不在可视化网格中，现在在网格中的车辆进行绘制
        if (allNoPaintVehicleList.isEmpty()) {
            return;
        }
        // Rebuilds records for the queued ids from allSourceDataHashMap, since the queue holds ids
        // only.
        ArrayList<RMGPSData> rmGpsData = new ArrayList<>(allNoPaintVehicleList.size());
        for (String id : allNoPaintVehicleList) {
            rmGpsData.add(allSourceDataHashMap.get(id));
        }
        // Cleared before replaying because isFilterMap queues again any vehicle that is still off
        // screen.
        allNoPaintVehicleList.clear();
        // Suppresses re-storing in isFilterMap during the replay, then clears the flag once the
        // batch has been drawn.
        isCore = true;
        addVehicleGPSOnMap(rmGpsData);
        isCore = false;
    }

    //缩放需要根据当前画图区域，重新计算数据点转化的像素点
    protected void updateClusterItemPointData(LatLng bottomLeft, LatLng topRight, double xzoom, double yzoom) {
        if (null == allSourceClusterItemList || allSourceClusterItemList.isEmpty()) {
            return;
        }
        for (RMBDClusterItem rmBDClusterItem : allSourceClusterItemList) {
            final Point changeBDPoint = PointUtil.changeBDPoint(bottomLeft, topRight, rmBDClusterItem.mLatLng, xzoom, yzoom);
            if (null != changeBDPoint) {
                rmBDClusterItem.mPoint = changeBDPoint;
            }
        }
    }

    //车辆维度的聚合渲染(将当前绘制点聚合的情况更新到地图上)
    private void addClusterItemToMapVehicle(List<RMBDClusterItem> allSourceClusterItemList) {
        if (allSourceClusterItemList == null || allSourceClusterItemList.isEmpty()) {
            return;
        }
        for (Iterator<RMBDClusterItem> iterator = allSourceClusterItemList.iterator(); iterator.hasNext(); ) {
            RMBDClusterItem rmBDClusterItem = iterator.next();
            int curCount = rmBDClusterItem.dataArrayList.size();
            // Count at the previous render; comparing it with curCount tells whether the item
            // crossed the cluster threshold.
            int lastCount = rmBDClusterItem.lastCount;
            Set<String> addList = rmBDClusterItem.addList;
            Set<String> updateList = rmBDClusterItem.updateList;
            Set<String> removeList = rmBDClusterItem.removeList;
            // No pending change means the markers already match the data, so nothing is redrawn.
            if (addList.isEmpty() && updateList.isEmpty() && removeList.isEmpty()) {
                continue;
            }
            //新一轮开始，一直到被删掉也没有加入的新增的虚拟点
            if (0 == curCount) {
                // The empty item drops its count marker and every per-vehicle marker, and those
                // vehicles leave allVehicleNameMarker.
                if (null != rmBDClusterItem.mClusterMarker) {
                    rmBDClusterItem.mClusterMarker.remove();
                }
                if (!rmBDClusterItem.noClusterMap.isEmpty()) {
                    for (String vehicleId : rmBDClusterItem.noClusterMap.keySet()) {
                        removeMarker(rmBDClusterItem.noClusterMap.get(vehicleId));
                        if (allVehicleNameMarker.containsKey(vehicleId)) {
                            allVehicleNameMarker.remove(vehicleId);
                        }
                    }
                    rmBDClusterItem.noClusterMap.clear();
                }

                for (String vehicleID : removeList) {
                    // Identity check: updateVehicleGPS may already have remapped the vehicle to
                    // another item, and that newer mapping must survive.
                    if (allVehicleClusterHashMap.get(vehicleID) == rmBDClusterItem) {
                        allVehicleClusterHashMap.remove(vehicleID);
                    }
                }

                // Removed through the iterator so the loop can go on over the rest of the list.
                iterator.remove();
            } else if (curCount >= MAX_CLUSTER_NUM) {
                // Example: going from 3 to 5 only swaps the count icon. Going from 1 to 2 deletes
                // the single vehicle marker and adds a count marker.
                if (curCount != lastCount) {
                    if (lastCount >= MAX_CLUSTER_NUM) {
                        rmBDClusterItem.mClusterMarker.setIcon(getClusterIcon(curCount));
                    } else {
                        for (Map.Entry<String, Marker> entry : rmBDClusterItem.noClusterMap.entrySet()) {
                            String vehicleId = entry.getKey();
                            removeMarker(entry.getValue());
                            rmBDClusterItem.noClusterMap.remove(vehicleId);
                        }
                        //删除当前聚合项下的所有虚拟点
                        rmBDClusterItem.noClusterMap.clear();

                        //重新生成聚合对应的点
                        final MarkerOptions markerOptions = new MarkerOptions();
                        BitmapDescriptor descriptor = getClusterIcon(curCount);
                        // Continuing here skips clearing the pending sets and updating lastCount,
                        // so the item is handled again on the next pass.
                        if (null == descriptor || descriptor.getBitmap().isRecycled()) {
                            continue;
                        }
                        final Marker overlay = (Marker) mBaiduMap.addOverlay(markerOptions.icon(descriptor)
                                .position(rmBDClusterItem.mLatLng).zIndex(ZOOM_INDEX));
                        // Title "2" marks count markers; "1" marks single vehicle markers and "3"
                        // marks pins.
                        overlay.setTitle(String.valueOf(2));
                        rmBDClusterItem.mClusterMarker = overlay;
                    }
                }
            } else {
                //从带聚合中或初次进入,将聚合点生成邻近逻辑点
                if (lastCount >= MAX_CLUSTER_NUM) {
                    // The item fell below the threshold, so the count marker goes and each
                    // remaining vehicle gets its own marker from its stored record.
                    rmBDClusterItem.mClusterMarker.remove();

                    for (String vehicleID : rmBDClusterItem.dataArrayList) {
                        if (!rmBDClusterItem.dataArrayList.contains(vehicleID)) {
                            continue;
                        }

                        RMGPSData gpsData = allSourceDataHashMap.get(vehicleID);
                        LatLng point = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
                        // Builds the vehicle icon from its record; a null view leaves that vehicle
                        // without a marker.
                        View view = ViewUtil.getVehicleView(mContext, gpsData);
                        if (null == view) {
                            continue;
                        }
                        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);

                        MarkerOptions markerOptions = new MarkerOptions().position(point).icon(descriptor).zIndex(ZOOM_INDEX);
                        Marker overlay = (Marker) mBaiduMap.addOverlay(markerOptions);
                        overlay.setTitle(String.valueOf(1));
                        allVehicleNameMarker.put(vehicleID, overlay);

                        rmBDClusterItem.noClusterMap.put(gpsData.mVehicleID, overlay);
                        rmBDClusterItem.dataArrayList.add(gpsData.mVehicleID);
                    }
                }
                // Order matters: new ids still in the item are drawn first, markers of ids that
                // left are deleted, then surviving markers are moved.
                addMarker(rmBDClusterItem);
                removeMarker(rmBDClusterItem);
                updateMarker(rmBDClusterItem);
            }
            // Clearing the sets and saving curCount makes the next pass see only changes made
            // after this render.
            addList.clear();
            updateList.clear();
            removeList.clear();
            rmBDClusterItem.lastCount = curCount;
        }
    }

    /**
     * Draws markers only for ids still in the item that have no marker yet. A vehicle added and
     * then moved away before rendering gets none here.
     */
    private void addMarker(RMBDClusterItem rmBDClusterItem) {
        for (String vehicleID : rmBDClusterItem.addList) {
            if (!rmBDClusterItem.dataArrayList.contains(vehicleID)) {
                continue;
            }
            if (!rmBDClusterItem.noClusterMap.containsKey(vehicleID)) {
                RMGPSData gpsData = allSourceDataHashMap.get(vehicleID);
                LatLng point = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
                View view = ViewUtil.getVehicleView(mContext, gpsData);
                if (null == view) {
                    continue;
                }
                final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);

                MarkerOptions markerOptions = new MarkerOptions().position(point).icon(descriptor).zIndex(ZOOM_INDEX);
                Marker overlay = (Marker) mBaiduMap.addOverlay(markerOptions);
                overlay.setTitle(String.valueOf(1));
                allVehicleNameMarker.put(vehicleID, overlay);
                rmBDClusterItem.noClusterMap.put(vehicleID, overlay);
                // Asks the wrapper view to redraw after each new marker.
                mBDMapView.invalidate();
            }
        }
    }

    /**
     * Overload for an item: deletes the markers of ids in its removeList and drops them from
     * allVehicleNameMarker.
     */
    private void removeMarker(RMBDClusterItem rmBDClusterItem) {
        for (String vehicleID : rmBDClusterItem.removeList) {
            if (rmBDClusterItem.noClusterMap.containsKey(vehicleID)) {
                Marker marker = rmBDClusterItem.noClusterMap.get(vehicleID);
                marker.remove();
                rmBDClusterItem.noClusterMap.remove(vehicleID);
            }
            if (allVehicleNameMarker.containsKey(vehicleID)) {
                allVehicleNameMarker.remove(vehicleID);
            }
        }
    }

    /**
     * Moves existing per-vehicle markers to the stored position. Clustered ids have no marker, so
     * for them only the record changes.
     */
    private void updateMarker(RMBDClusterItem rmBDClusterItem) {
        for (String vehicleID : rmBDClusterItem.updateList) {
            RMGPSData gpsData = allSourceDataHashMap.get(vehicleID);
            LatLng point = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
            if (rmBDClusterItem.noClusterMap.containsKey(vehicleID)) {
                Marker marker = rmBDClusterItem.noClusterMap.get(vehicleID);
                marker.setPosition(point);
            }
        }
    }

    private boolean isInScreen(LatLng latLng) {
        // Uses the wrapper's current bounds, so the result depends on the latest visible area.
        LatLngBounds latLngBounds = mBDMapView.getBound();
        return latLngBounds.contains(latLng);
    }

    /**
     * Has two side effects besides filtering: it stores each record unless isCore is set, and it
     * queues off-screen ids for mapMoveNoPaint.
     */
    private CopyOnWriteArrayList<RMGPSData> isFilterMap(List<RMGPSData> rmvGPSData) {
        CopyOnWriteArrayList<RMGPSData> filterList = new CopyOnWriteArrayList<>();
        for (RMGPSData val : rmvGPSData) {
            String vehicleId = val.mVehicleID;
            if (!isCore) {
                allSourceDataHashMap.put(vehicleId, val);
            }
            RMGPSPoint rmgpsPoint = val.mRMGPSPoint;
            LatLng latLng = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
            if (isInScreen(latLng)) {
                filterList.add(val);
            } else {
                allNoPaintVehicleList.add(vehicleId);
            }
        }
        return filterList;
    }

    //只有聚合的坐标点发生变化了，再去进行聚合计算，整体的聚合中心点数量也会发生变化
    private void clusterAlgorithm(CopyOnWriteArrayList<RMGPSData> rmvGPSData) {
        List<RMBDClusterItem> addList = new ArrayList<>();
        for (RMGPSData val : rmvGPSData) {
            final String vehicleId = val.mVehicleID;
            RMGPSPoint rmgpsPoint = val.mRMGPSPoint;
            LatLng latLng = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
            // A null screen point skips the vehicle: it is neither clustered nor queued, so it is
            // not drawn until the next full reset.
            final Point screenPoint = PointUtil.changeBDPoint(mBDMapView.mSouthWestLatlng, mBDMapView.mNorthEastLatlng, latLng,
                    mBDMapView.xScale, mBDMapView.yScale);
            if (null == screenPoint) {
                continue;
            }
            boolean needsNewItem = true;
            //如果已聚合列表集合里面有对应要聚合的点，那么将现用的数据添加到已存在的聚合项里面
            for (int i = 0; i < allSourceClusterItemList.size(); i++) {
                RMBDClusterItem rmBDClusterItem = allSourceClusterItemList.get(i);
                if (PointUtil.isContains(rmBDClusterItem.mPoint, screenPoint)) {
                    //将现在的车辆添加到当前聚合集合里面去
                    allVehicleClusterHashMap.put(vehicleId, rmBDClusterItem);
                    rmBDClusterItem.dataArrayList.add(vehicleId);
                    //车辆对象添加到需要添加的车辆列表中
                    rmBDClusterItem.addList.add(vehicleId);
                    needsNewItem = false;
                    break;
                }
            }
            //如果没有聚合上，将其添加到已聚合列表以便后续计算
            if (needsNewItem) {
                // Seeds a new item from this record and screen point, with the vehicle already
                // pending addition.
                RMBDClusterItem clusterDataItem = new RMBDClusterItem(val, screenPoint);
                clusterDataItem.dataArrayList.add(vehicleId);
                clusterDataItem.addList.add(vehicleId);
                allSourceClusterItemList.add(clusterDataItem);
                allVehicleClusterHashMap.put(vehicleId, clusterDataItem);
                addList.add(clusterDataItem);
            }
        }
    }

    //根据聚合渲染需要绘制的图标生成不同颜色的图解
    private BitmapDescriptor getClusterIcon(int clusterData) {
        BitmapDescriptor descriptor;
        if (clusterData / 10 < 1) {
            descriptor = BitmapDescriptorFactory.fromView(getView(clusterData, R.drawable.cluster_1));
        } else if (clusterData / 100 < 1) {
            descriptor = BitmapDescriptorFactory.fromView(getView(clusterData, R.drawable.cluster_2));
        } else if (clusterData / 1000 < 1) {
            descriptor = BitmapDescriptorFactory.fromView(getView(clusterData, R.drawable.cluster_3));
        } else {
            descriptor = BitmapDescriptorFactory.fromView(getView(clusterData, R.drawable.cluster_4));
        }
        return descriptor;
    }

    @SuppressLint("InflateParams")
    private View getView(int clusterData, int drawableRes) {
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.cluster_item, null);
        TextView tvMyCarNum = view.findViewById(R.id.my_car_num_tv);
        RelativeLayout clusterCarContainerRl = view.findViewById(R.id.cluster_car_bg_rl);
        clusterCarContainerRl.setBackgroundResource(drawableRes);
        tvMyCarNum.setText(String.valueOf(clusterData));

        return view;
    }

    /**
     * 更新车辆GPS, 将存在的信息更新,不存在的将新增.
     *
     * @param rmvGPSData 车辆GPS数据集合
     * @param isMap      为 true 且数据为空时清空全部车辆
     */
    @Override
    public void updateVehicleGPS(List<RMGPSData> rmvGPSData, boolean isMap) {

        // A null list is not checked here; an empty list with isMap set wipes the stored data and
        // every overlay.
        if (isMap && rmvGPSData.isEmpty()) {
            allSourceDataHashMap.clear();
            resetClusterAll(true);
            return;
        }

        for (int i = 0; i < rmvGPSData.size(); i++) {
            RMGPSData val = rmvGPSData.get(i);
            String vehicleId = val.mVehicleID;
            // Unknown vehicles go through addVehicleGPSOnMap one at a time, so each is clustered
            // and drawn at once.
            if (!allSourceDataHashMap.containsKey(vehicleId)) {
                List<RMGPSData> outList = new ArrayList<>();
                outList.add(val);
                addVehicleGPSOnMap(outList);
            } else {
                RMGPSPoint rmgpsPoint = val.mRMGPSPoint;
                LatLng latLng = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
                // The record is stored even when off screen, so later renders and lookups see the
                // newest position.
                allSourceDataHashMap.put(vehicleId, val);

                // Off-screen vehicles are queued once but keep their current item and marker.
                if (!isInScreen(latLng)) {
                    if (!allNoPaintVehicleList.contains(vehicleId)) {
                        allNoPaintVehicleList.add(vehicleId);
                    }
                    continue;
                }
                final Point dpoint = PointUtil.changeBDPoint(mBDMapView.mSouthWestLatlng, mBDMapView.mNorthEastLatlng, latLng,
                        mBDMapView.xScale, mBDMapView.yScale);
                RMBDClusterItem rmBDClusterItem = allVehicleClusterHashMap.get(vehicleId);
                // Vehicles with no item, such as those never drawn, get no marker change here.
                if (!allVehicleClusterHashMap.containsKey(vehicleId) || dpoint == null || rmBDClusterItem == null) {
                    continue;
                }
                // Leaving the anchor area moves the vehicle: its old item gets a removal and its
                // new or existing item gets an addition, both applied by the render pass below.
                if (!PointUtil.isContains(rmBDClusterItem.mPoint, dpoint)) {
                    rmBDClusterItem.dataArrayList.remove(vehicleId);
                    //将车辆移出当前的聚合
                    rmBDClusterItem.removeList.add(vehicleId);
                    // 将原有聚合项车辆映射关系中删除
                    allVehicleClusterHashMap.remove(vehicleId);
                    boolean needsNewItem = true;
                    //判断车辆被移动到了哪个聚合点中
                    for (int j = 0; j < allSourceClusterItemList.size(); j++) {
                        RMBDClusterItem clusterItem = allSourceClusterItemList.get(j);
                        if (PointUtil.isContains(clusterItem.mPoint, dpoint)) {
                            clusterItem.dataArrayList.add(vehicleId);
                            clusterItem.addList.add(vehicleId);
                            allVehicleClusterHashMap.put(vehicleId, clusterItem);
                            needsNewItem = false;
                            break;
                        }
                    }
                    if (needsNewItem) {
                        RMBDClusterItem clusterDataItem = new RMBDClusterItem(val, dpoint);
                        clusterDataItem.dataArrayList.add(vehicleId);
                        clusterDataItem.addList.add(vehicleId);
                        allSourceClusterItemList.add(clusterDataItem);
                        allVehicleClusterHashMap.put(vehicleId, clusterDataItem);
                    }
                } else {
                    // Still within the same item, so only its marker position is refreshed.
                    rmBDClusterItem.updateList.add(vehicleId);
                }
            }
        }
        // One render pass covers all items changed by this batch.
        addClusterItemToMapVehicle(allSourceClusterItemList);
    }

    /**
     * 移出车辆
     *
     * @param vehicleId 车牌
     */
    @Override
    public void removeVehicle(String vehicleId, String vehicleName) {

        if (TextUtils.isEmpty(vehicleId)) {
            return;
        }
        if (!allSourceDataHashMap.containsKey(vehicleId)) {
            return;
        }
        //车辆不在绘制范围内
        if (allNoPaintVehicleList.contains(vehicleId)) {
            allNoPaintVehicleList.remove(vehicleId);
            if (!allVehicleClusterHashMap.containsKey(vehicleId)) {
                allSourceDataHashMap.remove(vehicleId);
                return;
            }
        }
        if (!allVehicleClusterHashMap.containsKey(vehicleId)) {
            return;
        }

        RMBDClusterItem rmBDClusterItem = allVehicleClusterHashMap.get(vehicleId);
        if (null == rmBDClusterItem) {
            LogManager.d("mBaiduMap", "null == rmBDClusterItem vehicleId = " + vehicleId);
            return;
        }
        final Set<String> dataList = rmBDClusterItem.dataArrayList;
        LogManager.d("mBaiduMap", "dataList size == " + dataList.size() + ", rmBDClusterItem.noClusterMap size == " + rmBDClusterItem.noClusterMap.size());
        if (!dataList.contains(vehicleId)) {
            LogManager.d("mBaiduMap", "!dataList.contains vehicleId = " + vehicleId + ", vehicleName = " + vehicleName);
            return;
        }
        // Example: 5 vehicles become 4 and the icon shows 4. If the icon cannot be built, the
        // method returns with nothing changed.
        if (dataList.size() > 2) {
            if (null != rmBDClusterItem.mClusterMarker) {
                final BitmapDescriptor descriptor = getClusterIcon(dataList.size() - 1);
                if (null == descriptor || descriptor.getBitmap().isRecycled()) {
                    LogManager.d("removeMarker", "null == descriptor || descriptor.getBitmap().isRecycled()");
                    return;
                }
                rmBDClusterItem.mClusterMarker.setIcon(descriptor);
            }
            dataList.remove(vehicleId);
        } else if (dataList.size() == 2) {
            //小于等于2,将点转换至邻近位置
            dataList.remove(vehicleId);
            rmBDClusterItem.mClusterMarker.remove();

            String remainingVehicleId = new ArrayList<>(dataList).get(0);
            if (!allSourceDataHashMap.containsKey(remainingVehicleId)) {
                return;
            }
            RMGPSData gpsData = allSourceDataHashMap.get(remainingVehicleId);
            final LatLng point = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
            View view = ViewUtil.getVehicleView(mContext, gpsData);
            if (null == view) {
                return;
            }
            final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
            MarkerOptions markerOptions = new MarkerOptions().position(point).icon(descriptor)
                    .zIndex(ZOOM_INDEX);
            final Marker overlay = (Marker) mBaiduMap.addOverlay(markerOptions);
            overlay.setTitle(String.valueOf(1));
            allVehicleNameMarker.put(remainingVehicleId, overlay);
            rmBDClusterItem.noClusterMap.put(remainingVehicleId, overlay);
            //重新加载车辆数据
            dataList.add(remainingVehicleId);
        } else {
            // A single-vehicle item: its own marker is removed if one was drawn.
            Marker marker = rmBDClusterItem.noClusterMap.get(vehicleId);
            if (rmBDClusterItem.noClusterMap.containsKey(vehicleId)) {
                removeMarker(marker);
                if (allVehicleNameMarker.containsKey(vehicleId)) {
                    allVehicleNameMarker.remove(vehicleId);
                }
                rmBDClusterItem.noClusterMap.remove(vehicleId);
            } else {
                LogManager.d("mBaiduMap", "rmBDClusterItem.noClusterMap.containsKey(vehicleId) vehicleId = " + vehicleId + ", vehicleName = " + vehicleName);
            }

            dataList.remove(vehicleId);
        }
        // Matching lastCount to the new size stops the next render from seeing a threshold
        // crossing that was already drawn.
        rmBDClusterItem.lastCount = dataList.size();

        allSourceDataHashMap.remove(vehicleId);
        // An emptied item is dropped from the list so clusterAlgorithm can no longer match
        // vehicles to it.
        if (dataList.isEmpty()) {
            LogManager.d("mBaiduMap", "dataList.isEmpty()");
            allSourceClusterItemList.remove(rmBDClusterItem);
            allVehicleClusterHashMap.remove(vehicleId);
        }
    }

    @Override
    public void removeVehicleFromMap(String vehicleId) {
        // Affects only pins, custom view markers and the stored record; cluster markers are not
        // touched.
        if (null != markDataMap.get(vehicleId)) {
            markDataMap.get(vehicleId).remove();
            markDataMap.remove(vehicleId);
        }

        if (null != markerDataHashMap.get(vehicleId)) {
            markerDataHashMap.remove(vehicleId);
        }
        if (null != allSourceDataHashMap.get(vehicleId)) {
            allSourceDataHashMap.remove(vehicleId);
        }
    }

    /**
     * 清空地图覆盖物
     */
    @Override
    public void clearOverlay() {
        mBaiduMap.clear();
    }

    /**
     * 通过车牌查询车辆GPS数据.
     *
     * @param vehicleName 车牌
     * @return 返回GPS对象
     */
    @Override
    public RMGPSData queryGPSDataByVehicleName(String vehicleName) {
        // The argument is used as a key of allSourceDataHashMap, whose keys are mVehicleID values.
        if (vehicleName == null || "".equals(vehicleName)) {
            return null;
        }
        if (allSourceDataHashMap.containsKey(vehicleName)) {
            return allSourceDataHashMap.get(vehicleName);
        }
        return null;
    }

    /**
     * 通过车辆名称锁定/解锁车辆
     *
     * @param vehicleName 车辆名称
     * @param isLock      true 锁定, false 解锁
     */
    @Override
    public void lockVehicleByName(String vehicleName, boolean isLock) {
        // Locking also centers the map on that vehicle once; unlocking does not move the map.
        if (vehicleName == null || "".equals(vehicleName)) {
            return;
        }
        if (isLock) {
            this.lockVehicle = vehicleName;
            setVehicleToMapCenter(vehicleName);
        } else {
            this.lockVehicle = "";
        }

    }

    /**
     * 将车辆定位到地图中心.
     *
     * @param vehicleName 车辆名称
     */
    @Override
    public void setVehicleToMapCenter(String vehicleName) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return;
        }
        // Example: a map max zoom of 21 gives sMaxClusterZoom 14, so the animation ends at zoom
        // 14. Unknown names are ignored.
        if (allSourceDataHashMap.containsKey(vehicleName)) {
            RMGPSData rmgpsData = allSourceDataHashMap.get(vehicleName);
            if (null == rmgpsData) {
                return;
            }
            LatLng point = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(point).zoom(sMaxClusterZoom);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 设置地图图层模式
     * {@link BaiduMap#MAP_TYPE_NORMAL}
     * {@link BaiduMap#MAP_TYPE_SATELLITE}
     * {@link BaiduMap#MAP_TYPE_NONE}
     *
     * @param type 类型值 1 为普通, 2 为卫星, 3 为空白
     */
    @Override
    public void setMapDrawType(int type) {
        // Any value other than the three RmMapView constants leaves the map type unchanged.
        switch (type) {
            case RmMapView.MAP_TYPE_NORMAL:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case RmMapView.MAP_TYPE_SATELLITE:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            case RmMapView.MAP_TYPE_NONE:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NONE);
                break;
        }
    }

    /**
     * 添加定位图标到指定的地图中
     *
     * @param list 图标数据集合
     */
    @Override
    public void addMarkIconToMap(List<RMMarkData> list) {
        if (list == null) {
            return;
        }
        for (RMMarkData val : list) {
            // Ids that already have a marker are skipped, so repeating a call does not add
            // duplicate pins.
            if (markDataMap.get(val.mMarkID) != null) {
                continue;
            }
            BitmapDescriptor b = BitmapDescriptorFactory.fromResource(R.drawable.map_loc);
            final String markId = val.mMarkID;
            final RMGPSPoint rmgpsPoint = val.mRMGPSPoint;
            LatLng point = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
            MarkerOptions markerOptions = new MarkerOptions().position(point).icon(b)
                    .zIndex(ZOOM_INDEX);
            final Marker overlay = (Marker) mBaiduMap.addOverlay(markerOptions);
            overlay.setTitle(String.valueOf(3));
            markDataMap.put(markId, overlay);
            markerDataHashMap.put(markId, val);
        }
    }

    private void dispose(Disposable mDisposable) {
        // Disposes only a subscription that is still live.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Returns the live map itself, so callers see later changes.
     */
    public Map<String, Marker> getAllVehicleNameMarker() {
        return allVehicleNameMarker;
    }

    @Override
    public void addMarkIconToMap(final View view, final RMGPSData rmvGPSData) {
        RMGPSPoint rmgpsPoint = rmvGPSData.mRMGPSPoint;
        LatLng latLng = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
        dispose(addMarkIconToMapDisposable);
        // The bitmap is built on the main thread, and the listener is notified on the main thread.
        addMarkIconToMapDisposable = Observable.fromCallable(() -> getBitmapDescriptor(view, rmvGPSData))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    final RMGPSPoint rmgpsPoint1 = rmvGPSData.mRMGPSPoint;
                    String vehicleId = rmvGPSData.mVehicleID;
                    //刷新地图
                    mBDMapView.invalidate();
                    RMMarkData rmMarkData = new RMMarkData(vehicleId, vehicleId, rmgpsPoint1, "");
                    markerDataHashMap.put(vehicleId, rmMarkData);
                    if (onBaseInfoListener != null) {
                        onBaseInfoListener.onRefreshData(vehicleId, rmvGPSData.mRMGPSPoint);
                    }
                });
    }

    //将一个view转换为Bitmap
    private Bitmap convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED gives the view its natural size before layout, so the drawing
        // cache matches its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bm = view.getDrawingCache();
        // A missing or recycled cache bitmap is returned as null.
        return null != bm && !bm.isRecycled() ? bm : null;
    }

    /**
     * Returns 0 when a marker was updated or added, and also when a known id maps to a null
     * marker; it returns -1 when no descriptor exists.
     */
    private Integer getBitmapDescriptor(final View view, final RMGPSData rmvGPSData) {
        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view));
        descriptors.add(descriptor);
        final RMGPSPoint rmgpsPoint1 = rmvGPSData.mRMGPSPoint;
        final String vehicleId = rmvGPSData.mVehicleID;

        final LatLng point = new LatLng(rmgpsPoint1.latitude, rmgpsPoint1.longitude);
        if (null != descriptor) {
            Marker marker;
            if (markDataMap.containsKey(vehicleId)) {
                marker = markDataMap.get(vehicleId);
                if (null == marker) {
                    return 0;
                }
                marker.setIcon(descriptor);
                marker.setPosition(point);

                markDataMap.put(vehicleId, Objects.requireNonNull(markDataMap.get(vehicleId)));
            } else {
                // Vehicles with a non-empty alarm name sit above others: zIndex 9 instead of 5.
                final int zIndex = !TextUtils.isEmpty(rmvGPSData.mAlarmName) ? ZOOM_INDEX + 4 : ZOOM_INDEX;
                MarkerOptions markerOptions = new MarkerOptions().position(point).icon(descriptor)
                        .zIndex(zIndex);
                marker = (Marker) mBaiduMap.addOverlay(markerOptions);
                marker.setTitle(String.valueOf(1));
                markDataMap.put(vehicleId, marker);
            }
            // Stores the record and marker so lookups and peakInMap reach this vehicle.
            allSourceDataHashMap.put(vehicleId, rmvGPSData);
            allVehicleNameMarker.put(vehicleId, marker);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 从地图中删除定位图标
     *
     * @param list 已定位的图标
     */
    @Override
    public void removeMarkIconFromMap(List<Integer> list) {
        if (list == null) {
            return;
        }
        for (Integer val : list) {
            // Each number is matched as a decimal string, so 42 removes the pin stored under "42".
            String key = String.valueOf(val);
            if (markDataMap.get(key) != null) {
                markDataMap.get(key).remove();
                markDataMap.remove(key);
                markerDataHashMap.remove(key);
            }
        }
    }

    /**
     * 获取地图中心点
     *
     * @return 返回GPS对象
     */
    @Override
    public RMGPSPoint getMapCenter() {
        LatLng mapCenter = mBaiduMap.getMapStatus().target;
        if (null != mapCenter) {
            return new RMGPSPoint(mapCenter.latitude, mapCenter.longitude);
        }

        return null;
    }

    /**
     * 获取地图上的范围的对角点
     *
     * @return 返回集合
     */
    @Override
    public List<RMGPSPoint> getMapRange() {

        // Returns the four screen corners in the order northeast, southwest, northwest, southeast,
        // projected from view pixels. The bounds corners are only printed. Null bounds give null.
        LatLngBounds bounds = mBaiduMap.getMapStatus().bound;
        if (bounds == null) {
            return null;
        }

        List<RMGPSPoint> retList = new ArrayList<>();
        Projection projection = mBaiduMap.getProjection();
        LatLng northeast1 = projection.fromScreenLocation(new Point(mMapView.getWidth(), 0));
        LatLng northeast2 = bounds.northeast;
        LatLng southwest1 = projection.fromScreenLocation(new Point(0, mMapView.getHeight()));
        LatLng southwest2 = bounds.southwest;
        LatLng northwest2 = projection.fromScreenLocation(new Point(0, 0));
        LatLng southeast2 = projection.fromScreenLocation(new Point(mMapView.getWidth(), mMapView.getHeight()));
        System.out.println("northeastPoint1: " + northeast1.toString());
        System.out.println("northeastPoint2: " + northeast2.toString());
        System.out.println("southwestPoint1: " + southwest1.toString());
        System.out.println("southwestPoint2: " + southwest2.toString());
        System.out.println("northwestPoint1: " + northwest2.toString());
        System.out.println("southeastPoint1: " + southeast2.toString());
        retList.add(new RMGPSPoint(northeast1.latitude, northeast1.longitude));
        retList.add(new RMGPSPoint(southwest1.latitude, southwest1.longitude));
        retList.add(new RMGPSPoint(northwest2.latitude, northwest2.longitude));
        retList.add(new RMGPSPoint(southeast2.latitude, southeast2.longitude));

        return retList;
    }

    /**
     * 获取当前地图级别
     *
     * @return 返回当前等级
     */
    @Override
    public float getMapZoomLevel() {
        if (null != mBaiduMap && null != mBaiduMap.getMapStatus()) {
            return mBaiduMap.getMapStatus().zoom;
        }
        // Falls back to the minimum zoom when the map or its status is missing.
        return getMinZoomLevel();
    }

    /**
     * 开启或关闭显示定位图层
     *
     * @param enabled true 显示 false 关闭
     */
    @Override
    public void setMyLocationEnabled(boolean enabled) {
        mBaiduMap.setMyLocationEnabled(enabled);
    }

    /**
     * 地图上添加覆盖物
     *
     * @param deviceId 设备id
     * @param name     设备名称
     * @param bgResId  资源文件
     * @param point    GPS点
     */
    @Override
    public void addOverlay(String deviceId, String name, int bgResId, RMGPSPoint point) {
        // The context must be an Activity, because the cast is needed to reach its layout
        // inflater.
        final View inflate = ((Activity) mContext).getLayoutInflater().inflate(R.layout.map_marker_outer_new, null);
        ((ImageView) inflate.findViewById(R.id.map_outer_outer)).setBackgroundResource(bgResId);
        ((TextView) inflate.findViewById(R.id.map_outer_txt)).setText(name);

        final BitmapDescriptor bdPoint = BitmapDescriptorFactory.fromView(inflate);
        final LatLng latLng = new LatLng(point.latitude, point.longitude);
        Marker mMarker;
        if (mDeviceId_MarkerMap.containsKey(deviceId)) {
            mMarker = mDeviceId_MarkerMap.get(deviceId);
            mMarker.setIcon(bdPoint);
            mMarker.setPosition(latLng);
        } else {
            final MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bdPoint).zIndex(ZOOM_INDEX);
            mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
        }

        mDeviceId_MarkerMap.put(deviceId, mMarker);
        // Raised to the top on every call so the device overlay stays above vehicle markers.
        mMarker.setToTop();
    }

    /**
     * 移除添加覆盖物
     *
     * @param deviceId 设备id
     */
    @Override
    public void removeOverlay(String deviceId) {
        // Removes the device marker from the map and forgets it.
        if (mDeviceId_MarkerMap.get(deviceId) != null) {
            mDeviceId_MarkerMap.get(deviceId).remove();
            mDeviceId_MarkerMap.remove(deviceId);
        }
    }

    @Override
    public Object getBounds() {
        return mBaiduMap.getMapStatus().bound;
    }

    @Override
    public float getMaxZoomLevel() {
        return mBaiduMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return mBaiduMap.getMinZoomLevel();
    }

    @Override
    public Object getProjection() {
        // Value captured by the last addVehicleGPSOnMap call, or null before any.
        return mProjection;
    }

    @Override
    public void setAllGesturesEnabled(boolean flag) {
        mBaiduMap.getUiSettings().setAllGesturesEnabled(flag);
    }

    @Override
    public void showInfoWindow(View view, RMGPSPoint rmgpsPoint) {

        // The -45 is passed as the InfoWindow's vertical offset from the point.
        final InfoWindow infoWindow = new InfoWindow(view, new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude), -45);
        mBaiduMap.showInfoWindow(infoWindow);
    }

    @Override
    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public void hideMapView() {
        // Both views are made transparent and gone; showMapView restores only visibility.
        mMapView.setBackgroundColor(Color.TRANSPARENT);
        mMapView.setVisibility(View.GONE);
        mBDMapView.setBackgroundColor(Color.TRANSPARENT);
        mBDMapView.setVisibility(View.GONE);
    }

    @Override
    public void showMapView() {
        mMapView.setVisibility(View.VISIBLE);
        mBDMapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateVehicleGPS(String vehicleName, RMGPSData rmvGPSData) {

    }

    @Override
    public void peakInMap(String vehicleName) {
        // Only vehicles drawn with their own marker can be raised; clustered ones have no entry.
        if (allVehicleNameMarker.get(vehicleName) != null) {
            allVehicleNameMarker.get(vehicleName).setToTop();
        }
    }

    @Override
    public void showZoomControls(boolean isShow) {
        mMapView.showZoomControls(isShow);
    }

    @Override
    public void recycle() {
        // Removes per-vehicle markers only; count markers, pins and device overlays stay on the
        // map.
        for (String vehicleName : allVehicleNameMarker.keySet()) {
            allVehicleNameMarker.get(vehicleName).remove();
        }
        allVehicleNameMarker.clear();
    }

}
