/*
 * Produces an RMGPSPoint from a latitude and longitude, either converted through
 * PositionUtil.gps84_to_Bd09 or taken as given, depending on isTransGps.
 */
package com.melbetra.forest.utils;

import com.symetia.rmmapdemo.entity.RMGPSPoint;

public class MapDealUtils {

    public RMGPSPoint transBdGps(boolean isTransGps, double lat,double lng)
    {
        return transBdGpsSub(isTransGps, lat, lng);
    }

    public RMGPSPoint transBdGpsSub(boolean isTransGps, double lat,double lng)
    {

        RMGPSPoint rmGpsPoint=null;
        if (isTransGps) {
            // The conversion takes longitude first, so the arguments are passed in the opposite
            // order to this method's parameters.
            rmGpsPoint = PositionUtil.gps84_to_Bd09(lng, lat);
        }else {
            rmGpsPoint = new RMGPSPoint(lat,lng);
        }
        return rmGpsPoint;
    }
}
