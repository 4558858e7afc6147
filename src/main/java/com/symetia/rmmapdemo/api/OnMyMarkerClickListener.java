/*
 * Single callback that receives the RMGPSData behind a clicked marker.
 */
package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSData;

public interface OnMyMarkerClickListener {
    public void onMyMarkerClick(RMGPSData rmGPSData);
}
