/*
 * Serializable position record for one vehicle: name and id, GPS status, point, heading, speed,
 * height, satellite count, alarm data, time, online flags, group and channel. It can be filled
 * through the public no-arg constructor and direct field writes, or through the nested
 * RMGPSDataBuild, whose chained setters return the builder and whose build() copies every builder
 * field into a new RMGPSData. The point and alarm objects are copied by reference, so a built
 * record shares them with the builder and with any other record built from it.
 */
package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * 位置信息
 */
public class RMGPSData implements Serializable{
	/**
	 * Filled from the builder's seconds; toString does not print it.
	 */
	public long seconds;
	/** 车辆名称 */
	public String mVehicleName;
	/** 车辆唯一标识 */
	public String mVehicleID;
	/** 定位状态 */
	public int mGPSStatus;
	/** 经纬度 */
	public RMGPSPoint mRMGPSPoint;
	/** 方向角 */
	public int mAngle;
	/** 车速 */
	public int mSpeed;
	/** 高度 */
	public int mHigh;
	/** 卫星颗数 */
	public int mStaiileNum;
	/**告警类型*/
	public int mAlarmType;
	/**报警名称*/
	public String mAlarmName;
	/** 时间 */
	public String mTime;
	/**在线状态 */
	public boolean isOnLine;
	/**离线状态 */
	public boolean isOffLine;
	/** 车辆报警数据 */
	public RMAlarmData mRMAlarmData;
	/**
	 * Copied from the builder's course and kept separate from mAngle.
	 */
	public int course;
	/**
	 * Kept independently of mAlarmType and mRMAlarmData; nothing here keeps them consistent.
	 */
	public boolean isHasAlarm;
	/** 组名 */
	public String mGroupName;
	/**
	 * gpsTime is never copied by the builder constructor, so it stays at its
	 * default for built objects.
	 */
	public int linkType;
	/****可见通道*/
	public int mVisibleChannel;
	/**
	 * Separate from the String mTime and from the point's own gpsTime; nothing here keeps them in
	 * step.
	 */
	public long gpsTime;

	/**
	 * Leaves every field at its default; callers assign the public fields directly.
	 */
	public RMGPSData() {
	}

	/**
	 * Only reachable through RMGPSDataBuild.build().
	 */
	private RMGPSData(RMGPSDataBuild rmGPSDataBuild) {
		// Copies all twenty builder fields; the point and alarm objects are shared references, not
		// duplicates.
		this.mVehicleName = rmGPSDataBuild.vehicleName;
		this.mVehicleID = rmGPSDataBuild.vehicleID;
		this.mGPSStatus = rmGPSDataBuild.gPSStatus;
		this.mRMGPSPoint = rmGPSDataBuild.rMGPSPoint;
		this.mAngle = rmGPSDataBuild.angle;
		this.mSpeed = rmGPSDataBuild.speed;
		this.mHigh = rmGPSDataBuild.high;
		this.mStaiileNum = rmGPSDataBuild.staiileNum;
		this.mTime = rmGPSDataBuild.time;
		this.mRMAlarmData = rmGPSDataBuild.rmAlarmData;
		this.course = rmGPSDataBuild.course;
		this.isHasAlarm = rmGPSDataBuild.isHasAlarm;
		this.mAlarmName = rmGPSDataBuild.mAlarmName;
		this.isOnLine = rmGPSDataBuild.isOnLine;
		this.isOffLine = rmGPSDataBuild.isOffLine;
		this.mVisibleChannel = rmGPSDataBuild.mVisibleChannel;
		this.seconds = rmGPSDataBuild.seconds;
		this.mGroupName = rmGPSDataBuild.mGroupName;
		this.mAlarmType = rmGPSDataBuild.alarmType;
		this.linkType = rmGPSDataBuild.linkType;
	}

	@Override
	public String toString() {
		// Prints identity, position, motion, time and alarm data only; online flags, alarm name,
		// group, channel, course and seconds are left out.
		return "RMGPSData [mVehicleName=" + mVehicleName + ", mVehicleID="
				+ mVehicleID + ", mGPSStatus=" + mGPSStatus
				+ ", mRMGPSPoint=" + mRMGPSPoint + ", mAngle=" + mAngle
				+ ", mSpeed=" + mSpeed + ", mHigh=" + mHigh + ", mStaiileNum="
				+ mStaiileNum + ", mAlarmType="  + ", mTime=" + mTime
				+ ", mRMAlarmData=" + mRMAlarmData + "]";
	}

	/**
	 * 位置信息构造类
	 */
	public static class RMGPSDataBuild implements Serializable {
		public String vehicleName;
		/**
		 * 车辆唯一标识
		 */
		public String vehicleID;
		/**
		 * 定位状态
		 */
		public int gPSStatus;
		/**
		 * 经纬度
		 */
		public RMGPSPoint rMGPSPoint;
		/**
		 * 方向角
		 */
		public int angle;
		/**
		 * 车速
		 */
		public int speed;
		/**
		 * 高度
		 */
		public int high;
		/**
		 * 卫星颗数
		 */
		public int staiileNum;
		/**
		 * 报警类型
		 */
		public int alarmType;
		/**
		 * 报警名称
		 */
		public String mAlarmName;
		/**
		 * 时间
		 */
		public String time;
		/**
		 * 车辆报警数据
		 */
		public RMAlarmData rmAlarmData;
		/**
		 * 方向
		 */
		public int course;
		/**
		 * Written by setHasAlarm and copied into isHasAlarm by build().
		 */
		public boolean isHasAlarm;
		/**在线状态 */
		public boolean isOnLine;
		/**离线状态 */
		public boolean isOffLine;

		public int mVisibleChannel;
		public long seconds;
		/** 组名 */
		public String mGroupName;
		public int linkType;

		/**
		 * The builder is mutable and reusable: build() may be called repeatedly, each call
		 * producing a new RMGPSData from the builder's current values.
		 */
		public RMGPSDataBuild() {
		}

		/**
		 * Each setter assigns one field and returns this, so calls chain, e.g. new
		 * RMGPSDataBuild().setVehicleName(name).setSpeed(60).build().
		 */
		public RMGPSDataBuild setVehicleName(String vehicleName) {
			this.vehicleName = vehicleName;

			return this;
		}

		public RMGPSDataBuild setVehicleID(String vehicleID) {
			this.vehicleID = vehicleID;

			return this;
		}

		public RMGPSDataBuild setGPSStatus(int gPSStatus) {
			this.gPSStatus = gPSStatus;

			return this;
		}

		public RMGPSDataBuild setRMGPSPoint(RMGPSPoint rMGPSPoint) {
			this.rMGPSPoint = rMGPSPoint;

			return this;
		}

		public RMGPSDataBuild setAngle(int angle) {
			this.angle = angle;

			return this;
		}

		public RMGPSDataBuild setSpeed(int speed) {
			this.speed = speed;

			return this;
		}

		public RMGPSDataBuild setHigh(int high) {
			this.high = high;

			return this;
		}


		/**
		 * staiileNum has no setter among these; assign the public field directly before build().
		 */
		public RMGPSDataBuild setAlarmType(int alarmType) {
			this.alarmType = alarmType;

			return this;
		}

		public RMGPSDataBuild setAlarmName(String alarmName) {
			this.mAlarmName = alarmName;

			return this;
		}

		public RMGPSDataBuild setTime(String time) {
			this.time = time;

			return this;
		}

		public RMGPSDataBuild setRMAlarmData(RMAlarmData rmAlarmData) {
			this.rmAlarmData = rmAlarmData;

			return this;
		}
		public RMGPSDataBuild setCourse(int course)
		{
			this.course = course;
			return this;
		}
		public RMGPSDataBuild setHasAlarm(boolean isHasAlarm)
		{
			this.isHasAlarm = isHasAlarm;
			return this;
		}
		public RMGPSDataBuild setOnLine(boolean isOnLine)
		{
			this.isOnLine = isOnLine;
			return this;
		}
		public RMGPSDataBuild setOffLine(boolean isOffLine)
		{
			this.isOffLine = isOffLine;
			return this;
		}
		public RMGPSDataBuild setVisibleChannel(int visibleChannel)
		{
			this.mVisibleChannel = visibleChannel;
			return this;
		}

		public RMGPSDataBuild setSeconds(long seconds) {
			this.seconds = seconds;
			return this;
		}

		public RMGPSDataBuild setLinkType(int linkType) {
			this.linkType = linkType;
			return this;
		}
		public RMGPSDataBuild setGroupName(String groupName) {
			this.mGroupName = groupName;
			return this;
		}


		/**
		 * A new record per call; later builder changes do not reach records already built, except
		 * through the shared point and alarm objects.
		 */
		public RMGPSData build() {
			return new RMGPSData(this);
		}

	}

}
