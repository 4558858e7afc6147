/*
 * Receives geocoding results: a point for an address lookup, or address text for a point.
 */
package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSPoint;

public interface GeoCodeCallBack {

    /**
     * 地址转经纬度回调
     */
    public abstract void GetGeoCodeResult(RMGPSPoint point);

    /**
     * 经纬度转地址
     */
    public abstract void GetReverseGeoCodeResult(String address);
}
