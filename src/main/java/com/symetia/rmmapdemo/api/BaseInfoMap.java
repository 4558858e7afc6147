/*
 * Declares the map operations a concrete map engine must supply: circular overlays keyed by an
 * address string, vehicle markers keyed by a name string, mark icons, info windows, camera and
 * zoom control, and map view visibility. The only state held here is the refresh listener, which
 * subclasses can call through onRefreshData with a vehicle key and a point. Every other method is
 * abstract, so storage, ordering and null handling are decided by each subclass.
 */
package com.symetia.rmmapdemo.api;

import android.view.View;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;

import java.util.List;

/**
 * 具体地图基本操作
 */
public abstract class BaseInfoMap {

    /**
     * Protected so subclasses can notify it directly; it stays null until setOnBaseInfoListener is
     * called, so a subclass has to check it before calling onRefreshData.
     */
    protected OnBaseInfoListener onBaseInfoListener;

    public void setOnBaseInfoListener(OnBaseInfoListener onBaseInfoListener) {
        this.onBaseInfoListener = onBaseInfoListener;
    }

    /**
     * @param gpsPoint 添加圆形覆盖物
     */
    public abstract void addOverlay(String addr, String code, int radius, RMGPSPoint gpsPoint);

    /**
     * @param addr 移除圆形覆盖物
     */
    public abstract void removeOverlay(String addr);

    /**
     * 初始化数据
     *
     * @param vehicleGPSData 车辆位置信息
     */
    public abstract void addVehicleGPSOnMap(List<RMGPSData> vehicleGPSData);

    /**
     * Batch overload; what isRePoint changes is left entirely to the subclass.
     */
    public abstract void updateVehicleGPS(List<RMGPSData> data, boolean isRePoint);

    /**
     * Single-vehicle overload that pairs the data with a tag string, the same kind of tag
     * removeVehicle takes.
     */
    public abstract void updateVehicleGPS(String tag, RMGPSData data);

    /**
     * Vehicles are addressed by this regMessage string here and in removeVehicle,
     * removeVehicleFromMap, queryGPSDataByVehicleName and lockVehicleByName, so the same key has
     * to be used across all of them.
     */
    public abstract void setVehicleToMapCenter(String regMessage);

    /**
     * 移除车辆
     *
     * @param regMessage 车辆名称
     */
    public abstract void removeVehicle(String regMessage, String tag);

    /**
     * Unlike removeVehicle, takes no tag, so the name alone selects what is removed.
     */
    public abstract void removeVehicleFromMap(String regMessage);

    /**
     * 清除所有车辆
     */
    public abstract void clearOverlay();

    /**
     * 获取指定车辆位置
     *
     * @param regMessage 车辆名称
     * @return 返回最后一条车辆位置
     */
    public abstract RMGPSData queryGPSDataByVehicleName(String regMessage);


    /**
     * 锁定车辆
     */
    public abstract void lockVehicleByName(String regMessage, boolean isPeak);

    /**
     * @param vehicleName 移动到地图中央
     */
    public abstract void peakInMap(String vehicleName);

    /**
     * 回收所有车辆
     */
    public abstract void recycle();

    /**
     * 在地图中添加标注物
     *
     * @param rmMarkDatas 标注物数据
     */
    public abstract void addMarkIconToMap(List<RMMarkData> rmMarkDatas);

    /**
     * @param mark_id 在地图中删除标注物
     */
    public abstract void removeMarkIconFromMap(List<Integer> mark_id);

    /**
     * 显示地图view
     */
    public abstract void showMapView();

    /**
     * 隐藏地图view
     */
    public abstract void hideMapView();

    /**
     * 重置聚合
     *
     * @param showAll 是否全显示
     */
    public abstract void resetClusterAll(boolean showAll);

    /**
     * @param border 设置地图类型
     */
    public abstract void setMapDrawType(int border);

    /**
     * 获取地图中心
     */
    public abstract RMGPSPoint getMapCenter();

    /**
     * 设置地图中心
     */
    public abstract void setMapCenter(double lat, double lng);

    /**
     * 设置地图缩放级别
     */
    public abstract void setMapZoomLevel(float distance);

    /**
     * 获取当前缩放级别
     */
    public abstract float getMapZoomLevel();

    /**
     * 获取地图最大缩放级别
     */
    public abstract float getMaxZoomLevel();

    /**
     * 获取地图最小缩放级别
     */
    public abstract float getMinZoomLevel();

    /**
     * 获取地图绘制范围
     */
    public abstract Object getBounds();

    /**
     * 获取地图投影
     */
    public abstract Object getProjection();

    /**
     * 设置地图缩放图标
     */
    public abstract void showZoomControls(boolean enable);

    /**
     * 设置手势
     */
    public abstract void setAllGesturesEnabled(boolean gesturesEnabled);

    /**
     * 获取地图范围4个点地址
     */
    public abstract List<RMGPSPoint> getMapRange();

    /**
     * 设置是否显示我的位置
     */
    public abstract void setMyLocationEnabled(boolean locationEnabled);

    /**
     * @param view infowindow布局
     */
    public abstract void showInfoWindow(View view, RMGPSPoint position);

    /**
     * 隐藏
     */
    public abstract void hideInfoWindow();

    /**
     * 以自定义布局在地图中添加标注物
     */
    public abstract void addMarkIconToMap(View infoWindow, RMGPSData item);


    /**
     * Callback through which the map layer pushes a refreshed vehicle position outward.
     */
    public interface OnBaseInfoListener {

        /**
         * Receives the vehicle key string together with its new point.
         */
        void onRefreshData(String regMessage, RMGPSPoint point);
    }

}
