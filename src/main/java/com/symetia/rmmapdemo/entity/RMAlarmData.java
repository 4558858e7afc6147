/*
 * Serializable holder for one alarm's type, id, subtype, value, start and end times and
 * description, all kept as public fields.
 */
package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * 报警数据
 */
public class RMAlarmData implements Serializable{

	/** 报警类型 */
	public int mAlarmType;
	/** 报警ID */
	public String mAlarmID;
	/** 报警子类型 */
	public String mAlarmSubType;
	/** 报警值 */
	public int mAlarmValue;
	/** 报警开始时间 */
	public String mAlarmStartTime;
	/** 报警结束时间 */
	public String mAlarmEndTime;
	/** 报警描述 */
	public String mDescription;

	/**
	 * Leaves the int fields at 0 and the strings null.
	 */
	public RMAlarmData() {
		super();
	}

	/**
	 * Assigns the seven arguments to the fields of the same name, in order, with no validation.
	 */
	public RMAlarmData(int mAlarmType, String mAlarmID, String mAlarmSubType,
			int mAlarmValue, String mAlarmStartTime, String mAlarmEndTime,
			String mDescription) {
		super();
		this.mAlarmType = mAlarmType;
		this.mAlarmID = mAlarmID;
		this.mAlarmSubType = mAlarmSubType;
		this.mAlarmValue = mAlarmValue;
		this.mAlarmStartTime = mAlarmStartTime;
		this.mAlarmEndTime = mAlarmEndTime;
		this.mDescription = mDescription;
	}

	@Override
	public String toString() {
		// Prints all seven fields in declaration order.
		return "RMAlarmData [mAlarmType=" + mAlarmType + ", mAlarmID="
				+ mAlarmID + ", mAlarmSubType=" + mAlarmSubType
				+ ", mAlarmValue=" + mAlarmValue + ", mAlarmStartTime="
				+ mAlarmStartTime + ", mAlarmEndTime=" + mAlarmEndTime
				+ ", mDescription=" + mDescription + "]";
	}

}
