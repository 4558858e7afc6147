/*
 * Abstract FrameLayout base for a map widget: subclasses do view setup in initView, receive
 * Activity lifecycle calls through onCreate, onResume, onPause and onDestroy, and hand out the
 * BaseInfoMap and TrackInfoMap helpers that do the drawing. Every constructor first computes the
 * shared pixel distance and then calls initView, so subclass setup runs inside the superclass
 * constructor. The class also keeps the listeners and geocode callback set through the setters
 * below, plus the static zoom-level table read by getLevel.
 */
package com.symetia.rmmapdemo.api;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.DensityUtil;

public abstract class RmMapView extends FrameLayout {

    /**
     * Shared by all instances; starts at 37 and is overwritten with the converted value by each
     * constructor.
     */
    public static int distance = 37;
    /**
     * Instance field, so it is false at the start of every construction and the block it guards
     * runs for each new view.
     */
    private boolean isCalc = false;
    /**
     * Only stored and returned here; setInfoWindow sets it and getInfoWindowView hands it back,
     * with no drawing in this class.
     */
    private View infoWindowView;

    /**
     * 普通地图
     */
    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * 卫星地图
     */
    public static final int MAP_TYPE_SATELLITE = 2;

    /**
     * 空白地图
     */
    public static final int MAP_TYPE_NONE = 3;
    /**
     * 标注物
     */
    public static final int MARKER_OTHER = 0;
    /**
     * 车辆
     */
    public static final int MARKER_VEHICLE = 1;
    /**
     * 聚合
     */
    public static final int MARKER_CLUSTER = 2;
    /**
     * 电子围栏
     */
    public static final int MARKER_STATION = 3;

    /**
     * Null until setOnMapStatusChangeListener is called; the interface name starts lowercase, so
     * the field and its type share one spelling.
     */
    protected onMapStatusChangeListener onMapStatusChangeListener;


    /**
     * Public and also reachable through the getter and setter below; null until set.
     */
    public GeoCodeCallBack mGeoCodeCallBack;


    public RmMapView(Context context) {
        super(context);
        if (!isCalc) {
            // Resetting to 37 before converting keeps a second construction from converting an
            // already converted value; the static then holds the result for the most recently
            // built view's context.
            distance = 37;
            distance = DensityUtil.dip2px(context, distance);
            isCalc = true;
        }
        // initView runs while this superclass constructor is still executing, so subclass fields
        // with initializers are not yet assigned, and those initializers run afterwards, replacing
        // anything initView stored in them.
        initView(context);
    }


    public RmMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isCalc) {
            // Same reset-then-convert step as the one-argument constructor.
            distance = 37;
            distance = DensityUtil.dip2px(context, distance);
            isCalc = true;
        }
        initView(context);
    }


    public RmMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isCalc) {
            distance = 37;
            distance = DensityUtil.dip2px(context, distance);
            isCalc = true;
        }
        initView(context);


    }

    public abstract void initView(Context context);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();


    /**
     * 地图配置项
     */
    public abstract void setScale();


    /**
     * RmMapView holds no field for either helper, so each subclass decides whether these return a
     * new or a cached object.
     */
    public abstract TrackInfoMap getTrackInfoMapUtil();

    public abstract BaseInfoMap getBaseInfoMapUtil();

    public void setGeoCodeCallBack(GeoCodeCallBack geoCodeCallBack) {
        this.mGeoCodeCallBack = geoCodeCallBack;
    }

    public GeoCodeCallBack getGeoCodeCallBack() {
        return mGeoCodeCallBack;
    }


    /**
     * 所有绘制支持的级别数量
     */
    public static int[] level = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};


    /**
     * 获取SEEK用于绘制级别
     */
    public static int getLevel(int seek) {
        // A seek below 1 or above 20 falls back to level[11], which is 12; for example seek 0 and
        // seek 25 both give 12.
        if (seek > 20 || seek < 1) {
            return level[11];
        }
        // Shifts the 1-based seek to the 0-based array: seek 5 reads level[4], which is 5, so any
        // in-range seek comes back unchanged.
        return level[seek - 1];
    }

    /**
     * 文字浮层
     */
    public void setInfoWindow(View overView) {
        infoWindowView = overView;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * 标注物点击事件
     */
    public OnMyMarkerClickListener mOnMyMarkerClickListener;

    public void setOnMyMarkerClickListener(OnMyMarkerClickListener onMyMarkerClickListener) {
        this.mOnMyMarkerClickListener = onMyMarkerClickListener;
    }

    /**
     * 地图双击事件
     */
    public OnMyMapDoubleClickListener mOnMyMapDoubleClickListener;

    public void setOnDoubleListener(OnMyMapDoubleClickListener onMyMapDoubleClickListener) {
        this.mOnMyMapDoubleClickListener = onMyMapDoubleClickListener;
    }

    /**
     * 地图触摸事件
     */
    public OnMyMapTouchListener mOnMyMapTouchListener;

    public void setOnMyMapTouchListener(OnMyMapTouchListener onMyMapTouchListener) {
        this.mOnMyMapTouchListener = onMyMapTouchListener;
    }

    /**
     * 地图初始化完成后回调监听
     */
    public OnMyMapReadyListener mOnMyMapReadyListener;
    /**
     * Null until set, like the other listeners.
     */
    public void setOnMapReadyListener(OnMyMapReadyListener onMyMapReadyListener){
        this.mOnMyMapReadyListener = onMyMapReadyListener;
    }

    /**
     * 地图初始化完成后回调监听
     */
    public interface OnMyMapReadyListener{
        void onMyMapReady();
    }

    /**
     * 地图双击事件
     */
    public interface OnMyMapDoubleClickListener {

        void onMyMapDoubleClick();
    }

    /**
     * 地图触摸事件
     */
    public interface OnMyMapTouchListener {

        void onMyMapTouch();
    }




    /**
     * Stored in the protected field so subclasses can report status changes to it.
     */
    public void setOnMapStatusChangeListener(onMapStatusChangeListener onMapStatusChangeListener){
        this.onMapStatusChangeListener = onMapStatusChangeListener;
    }

    public interface onMapStatusChangeListener{
        void onMapStatusChange(boolean isZoomChange, RMGPSPoint gpsPoint, float zoom);
    }
}
