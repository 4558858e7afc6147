/*
 * Draws a position track around one alarm on a Baidu map that this layout creates and holds as its
 * only child. setData stores the track and the alarm record and builds a time window around the
 * alarm's startTime. It then centres the map on the alarm with the img_redmarker marker and draws
 * every track point into one polyline, adding an img_bluemarker marker for each point inside the
 * window. Coordinate mapping and polyline building run on an io thread, and their results are
 * applied on the main thread. These subscriptions are kept in mCompositeDisposable so that
 * recycleMap can cancel them when it destroys the map. Tapping a marker opens an info window,
 * tapping the map hides it, and a double tap is passed on to MapListener.
 */
package com.melbetra.forest.activesafe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.MapDealUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.ScreenUtil;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EvidenceMapView extends LinearLayout {

    /**
     * Holds its own list of the references given to setData, so later changes to the caller's list
     * do not affect what was drawn.
     */
    private List<PathMap> mapList = new ArrayList<>();
    private final static long TIME_OFFSET = 300000;
    private Context mContext;
    private MapView mapView;
    private BaiduMap mBaiduMap;
    /**
     * Window bounds in the units DateUtils returns: startTime moved back and forward by
     * TIME_OFFSET. A point whose gpstime lies between them, inclusive, is a key point.
     */
    private long timeAfterAlarm, timeBeforeAlarm;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The same pattern parses startTime and each point's gpstime, so both must use this layout.
     */
    private String format = "yyyy-MM-dd HH:mm:ss";
    private PathMap pathMapDetail;
    private MapListener mMapListener;

    public EvidenceMapView(Context context) {
        super(context);
        init(context);
    }

    public EvidenceMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvidenceMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors come here. The map starts at zoom 15 and reports double clicks
     * through listener.
     */
    private void init(Context context) {
        this.mContext = context;
        mapView = new MapView(mContext);
        addView(mapView);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);
        // listener is a field initializer, so it is already assigned when the constructor body
        // calls init.
        mBaiduMap.setOnMapDoubleClickListener(listener);
    }

    public void setData(List<PathMap> list, PathMap pathMap) {
        mapList.clear();
        mapList.addAll(list);
        pathMapDetail = pathMap;

        // Must run before drawLineAndOtherPoint, which sorts points against the bounds set here.
        setTimeArea();

        // Returns at once, and the centring and red marker are applied later on the main thread,
        // so they may land before or after the track.
        setAlarmPoint();

        drawLineAndOtherPoint();
    }

    private void setTimeArea() {
        timeAfterAlarm = DateUtils.addTime(pathMapDetail.getString("startTime"), format, TIME_OFFSET);
        timeBeforeAlarm = DateUtils.subTime(pathMapDetail.getString("startTime"), format, TIME_OFFSET);
    }

    BaiduMap.OnMapDoubleClickListener listener = new BaiduMap.OnMapDoubleClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onMapDoubleClick(LatLng latLng) {
            // Double taps are ignored until setOnMapListener has been called.
            if (mMapListener != null) {
                mMapListener.onMapDoubleTapListener();
            }
        }
    };

    private void drawLineAndOtherPoint() {
        List<LatLng> latLngBeforeList = new ArrayList<>();
        List<LatLng> latLngDuringList = new ArrayList<>();
        List<LatLng> latLngAfterList = new ArrayList<>();
        List<LatLng> latLngList = new ArrayList<>();
        List<Integer> color = new ArrayList<Integer>();

        // Example: with bounds 1000 and 2000, a point at 999 goes to the before list, 2000 is a
        // key point and gets a marker, and 2001 goes to the after list.
        for (int i = 0; i < mapList.size(); i++) {
            long time = DateUtils.stringToLong(mapList.get(i).getString("gpstime"), format);
            LatLng latLng = getTransBDGPS(mapList.get(i).getFloat("lat"), mapList.get(i)
                    .getFloat("lng"));
            if (time < timeBeforeAlarm) {
                //非关键点
                color.add(Color.BLUE);
                latLngBeforeList.add(latLng);
            } else if (time >= timeBeforeAlarm && time <= timeAfterAlarm) {
                //关键点
                latLngDuringList.add(latLng);
                // color gets one entry for each point, so it always has the same length as the
                // latLngList handed to drawLine.
                color.add(Color.RED);
                setMaker(latLng, R.drawable.img_bluemarker, mapList.get(i));
            } else {
                //非关键点
                color.add(Color.BLUE);
                latLngAfterList.add(latLng);
            }
        }

        // The combined list places all before points first, then key points, then after points,
        // whatever their order in mapList.
        latLngList.addAll(latLngBeforeList);
        latLngList.addAll(latLngDuringList);
        latLngList.addAll(latLngAfterList);

        drawLine(latLngList, color);
    }

    private void drawLine(final List<LatLng> latLngList, final List<Integer> colorValuesList) {
        // A polyline needs two points, so zero or one point draws no line, although any key-point
        // markers are still added.
        if (latLngList.size() < 2) {
            return;
        }

        // Options are built on an io thread and added to the map only in the main-thread
        // subscriber. Errors are only logged.
        Disposable disposable = Observable.create(
                (ObservableOnSubscribe<PolylineOptions>) emitter -> {

                    PolylineOptions polylineOptions = new PolylineOptions();
                    //设置折线的属性
                    polylineOptions.points(latLngList);
                    polylineOptions.colorsValues(colorValuesList);
                    polylineOptions.width(10);
                    emitter.onNext(polylineOptions);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(polylineOptions -> {
                            mBaiduMap.addOverlay(polylineOptions);
                        },
                        error -> LogManager.e("drawLine", error.getLocalizedMessage())
                );
        // Keeping the Disposable lets recycleMap cancel a pending draw so it never reaches a
        // destroyed map.
        mCompositeDisposable.add(disposable);
    }

    private void setAlarmPoint() {
        // The alarm position is mapped in the background, then used both to centre the map and to
        // place a marker carrying pathMapDetail.
        Disposable disposable = Observable.fromCallable(() -> {
            return getTransBDGPS(pathMapDetail.getFloat("lat"), pathMapDetail
                    .getFloat("lng"));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(latLng -> {
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                    mBaiduMap.setMapStatus(msu);
                    setMaker(latLng, R.drawable.img_redmarker, pathMapDetail);
                }, error -> {
                    LogManager.e("setAlarmPoint", error.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    private LatLng getTransBDGPS(float lat, float lng) {
        // A new MapDealUtils is created for each call. The true flag and both floats go to
        // transBdGpsSub, and the latitude and longitude of the point it returns become the LatLng
        // used on the map.
        MapDealUtils transBdGpsSub = new MapDealUtils();
        RMGPSPoint rmgpsPoint = transBdGpsSub.transBdGpsSub(true, lat, lng);
        return new LatLng(rmgpsPoint.getLatitude(), rmgpsPoint.getLongitude());
    }

    private void setMaker(final LatLng latLng, final int makerId, PathMap map) {
        Bundle bundle = new Bundle();
        // The record travels inside the marker's extra-info Bundle, which is how the click handler
        // knows which point was tapped.
        bundle.putSerializable("map", map);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(makerId);
        //设置MarkerOption
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap).extraInfo(bundle);
        //添加Marker
        mBaiduMap.addOverlay(option);

        //设置Marker点击事件
        mBaiduMap.setOnMarkerClickListener(marker -> {

            // Each setMaker call registers this handler again and replaces the previous one. This
            // works because it reads the tapped marker's own bundle, so one handler serves every
            // marker.
            PathMap pathMap = (PathMap) marker.getExtraInfo().getSerializable("map");

            TextView textView = new TextView(mContext);

            textView.setBackgroundColor(Color.parseColor("#66333333"));
            textView.setPadding(20, 20, 20, 20);

            // Shows gpstime when the record has it and startTime otherwise. The alarm name and
            // location always come from pathMapDetail, whichever marker was tapped.
            String time = pathMap.getString(pathMap.containsKey("gpstime") ? "gpstime" :
                    "startTime");

            textView.setText(StringUtil.getAlarmName(mContext, pathMapDetail.getInt("alarmType")) + "\n" + time + "\n" + pathMapDetail.getString("location"));

            textView.setWidth(ScreenUtil.dip2px(mContext, 200));

            LatLng point = marker.getPosition();

            //将marker所在的经纬度的信息转化成screen上的坐标
            Point p = mBaiduMap.getProjection().toScreenLocation(point);
            // Moving the anchor 50 screen pixels up and converting it back to a coordinate places
            // the window above the marker icon rather than over it.
            p.y -= 50;
            LatLng latLngInfo = mBaiduMap.getProjection().fromScreenLocation(p);

            InfoWindow mInfoWindow = new InfoWindow(textView, latLngInfo, -10);

            //显示InfoWindow
            mBaiduMap.showInfoWindow(mInfoWindow);
            return false;
        });
        //设置点击地图事件隐藏infowindow
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Any plain map tap closes the open info window.
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }

        });

    }

    public void setOnMapListener(MapListener mapListener) {
        this.mMapListener = mapListener;
    }

    public void recycleMap() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Removes all markers and the polyline. Clearing the disposables cancels mapping or
        // drawing still in progress, so their main-thread callbacks never touch the destroyed map.
        mBaiduMap.clear();
        mCompositeDisposable.clear();
    }

    public interface MapListener {
        void onMapDoubleTapListener();
    }
}
