/*
 * Wraps a Baidu MapView inside the generic RmMapView and turns Baidu map events into RmMapView
 * callbacks. initView must run first: it initializes the SDK, creates the MapView and adds it as a
 * child, and onCreate dereferences mMapView without a null check. onCreate and onResume forward to
 * the MapView, then fetch the BaiduMap and its projection; listeners are registered only once
 * until onDestroy clears the flag. The listeners hide info windows, forward clicks, resolve
 * clicked vehicle markers to their source data and report settled zoom or center changes. setScale
 * derives pixels-per-degree factors from the visible bounds for linear projection in PointUtil.
 */
package com.symetia.baidumapsdk;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.api.BaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmapdemo.view.ViewUtil;

/**
 * 封装百度地图View
 */
public class BDMapView extends RmMapView {
	final private static String TAG = BDMapView.class.getSimpleName();
	/**
	 * Static, so SDKInitializer.initialize runs once for all instances of this class, not once per
	 * view.
	 */
	private static boolean isInit = false;
	public MapView mMapView;
	public BaiduMap mBaiduMap;
	public LatLngBounds 				bound;
	public Projection 					mProjection;
	public TrackMapBDUtil   			mTrackMapBDUtil;
	public BaseMapBDUtil				mBaseInfoMapUtil;
	public Context 						mContext;
	/**
	 * Pixels per degree of longitude (xScale) and latitude (yScale), filled by setScale; while
	 * they are 0, PointUtil.changeBDPoint's scale overload returns null.
	 */
	public double xScale = 0;
	public double yScale = 0;
	public float  mZoom;
	public LatLng mSouthWestLatlng;
	public LatLng mNorthEastLatlng;
	
	public BDMapView(Context context) {
		super(context);
		mContext = context;
	}

	public BDMapView(Context context, AttributeSet set) {
		super(context, set);
		mContext = context;
	}

	public BDMapView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		mContext = context;
	}

	@Override
	public void initView(Context context) {
		if(!isInit) {
			// The application context is passed so the SDK does not hold on to this view's
			// context.
			SDKInitializer.initialize(context.getApplicationContext());  
			isInit = true;
		}
		// Built from this view's own context rather than the context argument.
		mMapView = new MapView(this.getContext());
		this.addView(mMapView);
		// 将地图的GLSurfaceView置于顶层
		GLSurfaceView surfaceView = (GLSurfaceView)mMapView.getChildAt(0);
		// getChildAt returns null when the MapView has no children yet, so the surface settings
		// are then skipped.
		if (surfaceView != null){
			surfaceView.setZOrderOnTop(true);
			surfaceView.setZOrderMediaOverlay(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mMapView.onCreate(this.getContext(), savedInstanceState);
		getBaiduMapFunc();
	}

	@Override
	public void onPause() {
		if(mMapView == null)
			return;
		mMapView.onPause();
	}
	
	/**
	 * Runs on every onCreate and onResume, re-reading the map and projection each time, while the
	 * isLoadListener guard keeps listeners from being registered twice.
	 */
	private void getBaiduMapFunc() {
		if(mMapView == null)
			return;
		
		mBaiduMap = mMapView.getMap();
		// Maximum zoom 18, minimum zoom 5.
		mBaiduMap.setMaxAndMinZoomLevel(18, 5);
		if(mBaiduMap == null) {
			return;
		}
		mProjection = mBaiduMap.getProjection();
		if(isLoadListener) 	return;
		setBDMapListenerInit();
		isLoadListener = true;

	}
	@Override
	public void onResume() {
		if(mMapView == null)
			return;
		mMapView.onResume();
		getBaiduMapFunc();
	}

	@Override
	public void onDestroy() {
		if(mMapView == null)
			return;
		// Removes all overlays and clears the flag, so the next call to getBaiduMapFunc registers
		// the listeners again.
		mBaiduMap.clear();
		isLoadListener = false;
		mMapView.onDestroy();
		mMapView = null;
	}
	
	@Override
	public void setScale() {
		// Example: southwest (lon 116, lat 39) maps to (0, 1000) and northeast (lon 117, lat 40)
		// to (800, 0). Then xScale = (800-0)/(117-116) = 800 and yScale = -1*(1000-0)/(39-40) =
		// 1000, both positive because screen y grows downward.
		bound = mBaiduMap.getMapStatus().bound;
		mProjection = mBaiduMap.getProjection();
		mSouthWestLatlng = bound.southwest;
		mNorthEastLatlng = bound.northeast;
		Point point1 = PointUtil.changeBDPoint(mSouthWestLatlng, mProjection);
		Point point2 = PointUtil.changeBDPoint(mNorthEastLatlng, mProjection);
		xScale = (point2.x -  point1.x) / (mNorthEastLatlng.longitude - mSouthWestLatlng.longitude);
		yScale = -1 * (point1.y - point2.y) / (mSouthWestLatlng.latitude - mNorthEastLatlng.latitude);
	}

	private boolean isLoadListener = false;
	private void setBDMapListenerInit() {
				// Tilt gestures are disabled, and mZoom and bound record the state at registration
				// time only.
				mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
				mZoom = mBaiduMap.getMapStatus().zoom;
				bound = mBaiduMap.getMapStatus().bound;
				mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
				mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
					
					@Override
					public void onMapClick(LatLng latLng) {
						mBaiduMap.hideInfoWindow();
						if (mOnMyMapTouchListener == null)
							return;
						mOnMyMapTouchListener.onMyMapTouch();
					}
					
					@Override
					public void onMapPoiClick(MapPoi mapPoi) {
						
					}
				});
				
				// The scale is computed once the map reports it has loaded, so later coordinate
				// conversions have nonzero factors.
				mBaiduMap.setOnMapLoadedCallback(() -> {
						setScale();
				});

				
				mBaiduMap.setOnMapDoubleClickListener((value) -> {
					if(mOnMyMapDoubleClickListener == null)
						return;
					mOnMyMapDoubleClickListener.onMyMapDoubleClick();
				});

				mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
						
					}
					
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
						
					}
					
					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						// The first settled status (or any status while no listener is set) only
						// records a baseline and sends no notification. After that, isChange is
						// true only when the zoom differs. Example: zoom 12 to 13 notifies (true,
						// center, 13), while a pan at zoom 12 notifies (false, newCenter, 12).
						RMGPSPoint mCurrent = new RMGPSPoint(mapStatus.target.latitude, mapStatus.target.longitude);
						// A zoom of 0.0f marks a baseline that has not been recorded yet.
						if(null == onMapStatusChangeListener || 0.0f == mMapStatusZoom || null ==mMapStatusPoint) {
							mMapStatusPoint = mCurrent;
							mMapStatusZoom = mapStatus.zoom;
							return;
						}
						
						boolean isChange = false;
						if(mMapStatusZoom != mapStatus.zoom)
							isChange = true;
						// 缩放级别和中心点都未变化时不通知
						if(!isChange) {
							// Exact double equality, so even a tiny shift of the center counts as
							// a move.
							if(mMapStatusPoint.latitude == mCurrent.latitude 
									&& mMapStatusPoint.longitude == mCurrent.longitude) {
								return;
							}
						}
						
						mMapStatusPoint = mCurrent;
						mMapStatusZoom = mapStatus.zoom;
						onMapStatusChangeListener.onMapStatusChange(isChange, mMapStatusPoint,mMapStatusZoom);
						
					}
					
					@Override
					public void onMapStatusChange(MapStatus mapStatus) {
						
					}
					
				});
	}

	private float mMapStatusZoom = 0.0f;
	private RMGPSPoint mMapStatusPoint;
	/**
	 * The marker title carries the marker type as a decimal integer, and a null title counts as
	 * type 1. A title that is not an integer makes parseInt throw.
	 */
	private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			int type = Integer.parseInt(marker.getTitle() == null ? "1" : marker.getTitle());
			
			LogManager.e("maptest","marker"+marker.getPosition().toString());
			View infoWindowView = null;
			// With no custom info window view, only the vehicle branch notifies the listener.
			// Otherwise the custom view is shown for every type except MARKER_CLUSTER and 0, which
			// return early.
			if((infoWindowView = getInfoWindowView()) == null) {
				LogManager.e(TAG,String.valueOf(type));
				if(type == MARKER_VEHICLE ) {
					InfoWindow mInfoWindow = new InfoWindow(new ViewUtil(mContext).getDefaultInfoWindowView(type,"xxx",null), marker.getPosition(), -70);
					if((mOnMyMarkerClickListener != null) && (mBaseInfoMapUtil != null)){
						if (!mBaseInfoMapUtil.allVehicleNameMarker.isEmpty()) {
							String carmeroName = "";
							// Finds the plate whose stored marker has the same toString as the
							// clicked one; if several match, the last match wins.
							for (String mPlateNo:mBaseInfoMapUtil.allVehicleNameMarker.keySet()) {
									if (mBaseInfoMapUtil.allVehicleNameMarker.get(mPlateNo).toString().equalsIgnoreCase(marker.toString())){
										carmeroName = mPlateNo;
									}
							}
							// 未找到对应车辆的标记直接移除
							if (TextUtils.isEmpty(carmeroName)){
								marker.remove();
								BDMapView.this.postInvalidate();
							}
							if(!("".equals(carmeroName))) {
									mOnMyMarkerClickListener.onMyMarkerClick(mBaseInfoMapUtil.allSourceDataHashMap.get(carmeroName));
							} else
							mOnMyMarkerClickListener.onMyMarkerClick(null);
						}
					}
				}else if (type == MARKER_CLUSTER) {
						return false;
				}else if (type == 3){
					InfoWindow mInfoWindow = new InfoWindow(new ViewUtil(mContext).getDefaultInfoWindowView(type,"xxx",null), marker.getPosition(), -70);
				}
				else if (type == 0) {
					return false;
				}
			} else {
				// The window is anchored at the marker with a y offset of -70.
				InfoWindow mInfoWindow = new InfoWindow(infoWindowView,marker.getPosition(), -70);
				if(type == MARKER_VEHICLE ) {
					if((mOnMyMarkerClickListener != null) && (mBaseInfoMapUtil != null)) {
						if (!mBaseInfoMapUtil.allVehicleNameMarker.isEmpty()) {
							String carmeroName = "";
							for (String mPlateNo:mBaseInfoMapUtil.allVehicleNameMarker.keySet()) {
								if (mBaseInfoMapUtil.allVehicleNameMarker.get(mPlateNo).toString().equalsIgnoreCase(marker.toString())){
									carmeroName = mPlateNo;
								}
							}
							// Unlike the default-view branch, an unmatched marker here is neither
							// removed nor reported.
							if(!("".equals(carmeroName)))
							mOnMyMarkerClickListener.onMyMarkerClick(mBaseInfoMapUtil.allSourceDataHashMap.get(carmeroName));
						}
					}
				}else if (type == MARKER_CLUSTER) {
					return false;
				}else if (type == 3){
				}
				else if (type == 0) {
					return false;
				}
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			return false;
		}
	};
	
	@Override
	public BaseInfoMap getBaseInfoMapUtil() {
		// Created lazily, so repeated calls return the same helper bound to this view;
		// getTrackInfoMapUtil works the same way.
		if(null == mBaseInfoMapUtil)
			mBaseInfoMapUtil = new BaseMapBDUtil(mContext, this);
		return mBaseInfoMapUtil;
	}
	
	@Override
	public TrackInfoMap getTrackInfoMapUtil() {
		if(null == mTrackMapBDUtil)
			mTrackMapBDUtil = new TrackMapBDUtil(mContext, this);
		return mTrackMapBDUtil;
	} 

	public MapView getMapView(){
		return mMapView;
	}

	public BaiduMap getBaiduMap(){
		return mBaiduMap;
	}
	
	public LatLngBounds getBound() {
		return bound;
	}
	public Projection getProjection() {
		return mProjection;
	}
	
	public float getZoom() {
		// Reads the live zoom, unlike mZoom, which is only a snapshot. Returns 0 before the map
		// exists.
		if(mBaiduMap!=null && mBaiduMap.getMapStatus()!=null) {
			return mBaiduMap.getMapStatus().zoom;
		} else
		return 0;
		
	}

}
