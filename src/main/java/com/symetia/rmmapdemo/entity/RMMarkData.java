/*
 * Holder for a map mark's id, name, point and image address, passed in lists to
 * BaseInfoMap.addMarkIconToMap; unlike the other entities it is not Serializable.
 */
package com.symetia.rmmapdemo.entity;

/**
 * 标注物
 */

public class RMMarkData {
	/** 标注物ID */
	public String mMarkID;
	/** 标注物名称 */
	public String mMarkName;
	/** 经纬度 */
	public RMGPSPoint mRMGPSPoint;
	/** 标注物图片地址 */
	public String mMarkImage;

	public RMMarkData() {
		super();
	}

	/**
	 * Stores the point reference as given.
	 */
	public RMMarkData(String mMarkID, String mMarkName, RMGPSPoint mRMGPSPoint, String mMarkImage) {
		super();
		this.mMarkID = mMarkID;
		this.mMarkName = mMarkName;
		this.mRMGPSPoint = mRMGPSPoint;
		this.mMarkImage = mMarkImage;
	}

	@Override
	public String toString() {
		return "RMMarkData [mMarkID=" + mMarkID + ", mMarkName=" + mMarkName + ", mRMGPSPoint=" + mRMGPSPoint + ", mMarkImage=" + mMarkImage + "]";
	}

}
