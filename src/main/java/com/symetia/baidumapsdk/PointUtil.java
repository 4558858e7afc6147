/*
 * Static helpers that convert coordinates to screen points, either through Baidu's Projection or
 * linearly using BDMapView's scale factors, plus a proximity test between two points.
 */
package com.symetia.baidumapsdk;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

class PointUtil {
	/**
	 * Square test: (0,0) and (5,-5) count as close when RmMapView.distance is at least 5.
	 */
	static boolean isContains(Point p1, Point p2) {
		if (Math.abs(p2.x - p1.x) <= RmMapView.distance
				&& Math.abs(p2.y - p1.y) <= RmMapView.distance)
			return true;
		return false;
	}

	/**
	 * 经纬度转换xy坐标
	 */
	static Point changeBDPoint(LatLng latLng, Projection mProjection) {
		return mProjection.toScreenLocation(latLng);
	}

	static Point changeBDPoint(LatLng MaxLatlng, LatLng MinLatlng,
			LatLng nowlatlng, double xscale, double yScale) {
		// Unset scales of 0 give null.
		if (!(xscale > 0 && yScale > 0)) {
			return null;
		}
		// Example: MaxLatlng.longitude 116, nowlatlng.longitude 116.5 and xscale 800 give x = 400.
		// The cast truncates toward zero.
		int x = (int) ((nowlatlng.longitude - MaxLatlng.longitude) * xscale);
		int y = (int) ((MinLatlng.latitude - nowlatlng.latitude) * yScale);
		return new Point(x, y);
	}

	static Point changeFromBDLaglng(RMGPSPoint mRMGPSPoint, Projection mProjection) {
		return mProjection.toScreenLocation(new LatLng(
				mRMGPSPoint.latitude, mRMGPSPoint.longitude));
	}
}
