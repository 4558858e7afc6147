/*
 * Starts forward geocoding, or reverse geocoding of a given point.
 */
package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSPoint;

public  abstract  class GeoCodeMap {

    public abstract void geocode();

    public abstract void reverseGeoCode(RMGPSPoint point);
}
