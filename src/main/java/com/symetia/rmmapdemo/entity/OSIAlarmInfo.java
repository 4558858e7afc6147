/*
 * Alarm record that Gson fills from compact JSON, where each one-letter key maps to a field
 * through SerializedName; the vehicle name, evidence and draw-flag fields carry no annotation, so
 * Gson matches them by their Java names. getGpsEntity always returns a non-null position stamped
 * with this alarm's device id, creating an empty one when none was parsed. equals compares
 * identity and handling fields only and ignores cmdType, alarmDesc, the vehicle name, the evidence
 * fields and the draw flag.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * 报警信息
 */

public class OSIAlarmInfo implements Serializable {

    /**
     * Private with no getter, so within this class only toString reads it.
     */
    @SerializedName("c")
    private int cmdType;
    //报警Id
    @SerializedName("a")
    public String alarmId;
    //报警发生时的位置信息
    @SerializedName("p")
    public OSIGPSInfo gpsEntity;
    //报警描述
    @SerializedName("f")
    public String alarmDesc;
    //报警类型
    @SerializedName("y")
    public int alarmType;
    //报警发生时间
    @SerializedName("t")
    public long alarmTime;
    //报警处理的处理人
    @SerializedName("u")
    public String dealUsr;
    //报警处理时间
    @SerializedName("m")
    public String dealTime;
    //设备号
    @SerializedName("d")
    public String deviceId;
    //0x0700联动处理方式
    @SerializedName("l")
    public int dealType;

    /**
     * Printed by toString but not compared in equals.
     */
    public String mVehicleName;

    public String getAlarmId() {
        return alarmId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAlarmDesc() {
        return alarmDesc;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public String getDealUsr() {
        return dealUsr;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public OSIGPSInfo getGpsEntity() {
        // Lazily creates an empty position so callers never receive null.
        if (gpsEntity == null){
            gpsEntity = new OSIGPSInfo();
        }
        // Runs on every call, overwriting the position's deviceId with this alarm's, including
        // with null when deviceId is unset.
        gpsEntity.deviceId = deviceId;
        return gpsEntity;
    }
    public String mEvidenceId = "";
    public String mEvidenceTime = "";

    @Override
    public String toString() {
        // Reads gpsEntity directly rather than through getGpsEntity, so printing neither creates a
        // position nor stamps its device id.
        return "OSIAlarmInfo{" +
                "alarmId='" + alarmId + '\'' +
                ", cmdType=" + cmdType +
                ", deviceId='" + deviceId + '\'' +
                ", alarmDesc='" + alarmDesc + '\'' +
                ", dealTime='" + dealTime + '\'' +
                ", alarmType=" + alarmType +
                ", dealUsr='" + dealUsr + '\'' +
                ", alarmTime=" + alarmTime +
                ", gpsEntity=" + gpsEntity +
                ", dealType=" + dealType +
                ", mVehicleName='" + mVehicleName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof OSIAlarmInfo) {
            // Compared fields are alarmId, deviceId, dealTime, alarmType, dealUsr, alarmTime,
            // gpsEntity and dealType; gpsEntity is compared through OSIGPSInfo's own equals.
            OSIAlarmInfo osiAlarmInfo = (OSIAlarmInfo) obj;
            // Null alarmId, deviceId, dealTime, dealUsr or gpsEntity values compare equal only to null.
            if (Objects.equals(this.alarmId, osiAlarmInfo.alarmId)
                    && Objects.equals(this.deviceId, osiAlarmInfo.deviceId)
                    && Objects.equals(this.dealTime, osiAlarmInfo.dealTime)
                    && this.alarmType == osiAlarmInfo.alarmType
                    && Objects.equals(this.dealUsr, osiAlarmInfo.dealUsr)
                    && this.alarmTime == osiAlarmInfo.alarmTime
                    && Objects.equals(this.gpsEntity, osiAlarmInfo.gpsEntity)
                    && this.dealType == osiAlarmInfo.dealType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes part in neither equals nor toString.
     */
    private boolean isDrawMarker;

    public boolean isDrawMarker() {
        return isDrawMarker;
    }

    public void setDrawMarker(boolean drawMarker) {
        isDrawMarker = drawMarker;
    }
}
