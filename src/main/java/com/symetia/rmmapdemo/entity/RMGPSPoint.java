/*
 * Serializable latitude and longitude point that Gson fills from the gpslat, gpslng, gpstime,
 * direction and speed keys, plus location text and an alarm type reached through their accessors.
 * getSecondTime turns the clock part of gpsTime into seconds into the day.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 经纬度特殊转换类
 */
public class RMGPSPoint implements Serializable {
    /**
     * 纬度
     */
    @SerializedName("gpslat")
    public double latitude; // 纬度
    /**
     * 经度
     */
    @SerializedName("gpslng")
    public double longitude; // 经度
    /**
     * gps时间
     */
    @SerializedName("gpstime")
    public String gpsTime;
    /**
     * 方向角
     */
    @SerializedName("direction")
    public int direction;

    /**
     * 速度
     */
    @SerializedName("speed")
    public int speed;
    //地址信息
    private String mLocation;
    private int mAlarmType;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Gson can build through this; coordinates start at 0.0 and gpsTime at null.
     */
    public RMGPSPoint() {

    }


    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public void setAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    /**
     * Sets only the coordinates; time, direction, speed, location and alarm type keep their
     * defaults.
     */
    public RMGPSPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public String toString() {
        // Leaves out speed, location and alarm type.
        return "RMGPSPoint{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", gpsTime='" + gpsTime + '\'' +
                ", direction=" + direction +
                '}';
    }

    /**
     * gps时间中的时分秒换算为当天秒数
     */
    public int getSecondTime(){
        // A missing time gives 0 rather than an exception.
        if (gpsTime == null){
            return 0;
        }
        // Expects a date part, one space, then an H:M:S clock; without a space the [1] index
        // throws ArrayIndexOutOfBoundsException.
        String substring = gpsTime.split(" ")[1];
        String[] ss = substring.split(":");
        int res = 0;
        // E.g. a clock of 01:02:03 gives 3600 + 120 + 3 = 3723; a non-numeric part throws
        // NumberFormatException.
        res += Integer.valueOf(ss[0]) * 60 * 60;
        res += Integer.valueOf(ss[1]) * 60;
        res += Integer.valueOf(ss[2]);
        return res;
    }
}
