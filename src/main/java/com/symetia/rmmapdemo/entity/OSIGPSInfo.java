/*
 * Carries one position report as public fields that Gson maps to the single-letter keys. Two
 * reports are compared field by field, and equal reports hash alike, so they behave as one entry
 * in sets and as map keys.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * 位置信息 (the position an alarm or a status report carries), with the same one-letter JSON keys
 * style as OSIAlarmInfo.
 */
public class OSIGPSInfo implements Serializable {

    //设备号
    @SerializedName("d")
    public String deviceId;
    //定位时间
    @SerializedName("t")
    public long gpsTime;
    //纬度
    @SerializedName("w")
    public double latitude;
    //经度
    @SerializedName("j")
    public double longitude;
    //速度
    @SerializedName("s")
    public int speed;
    //方向
    @SerializedName("x")
    public int direction;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OSIGPSInfo)) {
            return false;
        }
        OSIGPSInfo info = (OSIGPSInfo) obj;
        // deviceId may be null on either side; Objects.equals treats two nulls as equal and a null
        // and a non-null as different.
        return Objects.equals(deviceId, info.deviceId) && gpsTime == info.gpsTime
                && latitude == info.latitude && longitude == info.longitude
                && speed == info.speed && direction == info.direction;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so objects that are equal under equals
        // get the same hash.
        return Objects.hash(deviceId, gpsTime, latitude, longitude, speed, direction);
    }

    @Override
    public String toString() {
        // Only deviceId is put in quotes, so a null id prints as 'null' in quotes.
        return "OSIGPSInfo{deviceId='" + deviceId + "', gpsTime=" + gpsTime + ", latitude=" + latitude
                + ", longitude=" + longitude + ", speed=" + speed + ", direction=" + direction + '}';
    }
}
