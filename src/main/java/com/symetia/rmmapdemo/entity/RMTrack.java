/*
 * Mutable data holder for one vehicle track on the map: the track's own colour, line type and
 * width, a second set of the same for the "callback" line, the vehicle's name, image and id, and
 * its GPS points. Setters store any value unchecked, and the defaults set below are used until a
 * caller overrides them.
 */
package com.symetia.rmmapdemo.entity;

import java.util.concurrent.CopyOnWriteArrayList;

public class RMTrack {
	/** 红色轨迹 */
	public static final int COLOR_RED = 0xAAFF0000;
	/** 蓝色轨迹 */
	public static final int COLOR_BLUE = 0xFF0000FF;

	public static final int Track_Color_Aqua = 0xFF00FFFF;

	// 轨迹线类型: 单线、双线、点线
	/** 单线 */
	public static final int LINETYPE_SINGLE = 1;
	/** 双线 */
	public static final int LINETYPE_DOUBLE = 2;
	/** 点线 */
	public static final int LINETYPE_DOTTED = 3;

	// 轨迹 ID
	private int trackID;
	// 轨迹颜色
	private int trackColor = COLOR_BLUE;
	// 轨迹线类型
	private int trackLineType = LINETYPE_SINGLE;
	// 轨迹的宽度
	private int trackLineWidth = 10;

	// 回调点线类型
	private int callbackLineType = LINETYPE_SINGLE;
	// 回调的宽度
	private int callbackLineWidth = 12;
	// 回调轨迹的颜色
	private int callbackLineColor = COLOR_RED;

	public int getCallbackLineType() {
		return callbackLineType;
	}

	public void setCallbackLineType(int callbackLineType) {
		this.callbackLineType = callbackLineType;
	}

	public int getCallbackLineWidth() {
		return callbackLineWidth;
	}

	public void setCallbackLineWidth(int callbackLineWidth) {
		this.callbackLineWidth = callbackLineWidth;
	}

	public int getCallbackLineColor() {
		return callbackLineColor;
	}

	public void setCallbackLineColor(int callbackLineColor) {
		this.callbackLineColor = callbackLineColor;
	}

	@Override
	public String toString() {
		// pointList is null until setPointList is called, so "pointList=null" appears here on a
		// fresh instance.
		return "RMTrack [trackID=" + trackID + ", trackColor=" + trackColor
				+ ", trackLineType=" + trackLineType + ", trackLineWidth="
				+ trackLineWidth + ", callbackLineType=" + callbackLineType
				+ ", callbackLineWidth=" + callbackLineWidth
				+ ", callbackLineColor=" + callbackLineColor + ", trackName="
				+ trackName + ", vehicleImage=" + vehicleImage + ", pointList="
				+ pointList + "]";
	}

	// 车辆名称
	private String trackName;
	// 车辆图片
	private String vehicleImage;
	// GPS 点列表
	private CopyOnWriteArrayList<RMGPSPoint> pointList;

	public int getTrackID() {
		return trackID;
	}

	public void setTrackID(int trackID) {
		this.trackID = trackID;
	}

	public int getTrackColor() {
		return trackColor;
	}

	public void setTrackColor(int trackColor) {
		this.trackColor = trackColor;
	}

	public int getTrackLineType() {
		return trackLineType;
	}

	public void setTrackLineType(int trackLineType) {
		this.trackLineType = trackLineType;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getVehicleImage() {
		return vehicleImage;
	}

	public void setVehicleImage(String vehicleImage) {
		this.vehicleImage = vehicleImage;
	}

	/**
	 * Returns the held list itself, so adding to the result changes this track's points.
	 */
	public CopyOnWriteArrayList<RMGPSPoint> getPointList() {
		return pointList;
	}

	public void setPointList(CopyOnWriteArrayList<RMGPSPoint> pointList) {
		this.pointList = pointList;
	}

	public int getTrackLineWidth() {
		return trackLineWidth;
	}

	public void setTrackLineWidth(int trackLineWidth) {
		this.trackLineWidth = trackLineWidth;
	}

	// 车辆 id
	private String mVehicleId;

	public void setVehicleId(String vehicleId) {
		this.mVehicleId = vehicleId;
	}

	public String getVehicleId() {
		return mVehicleId;
	}

}
