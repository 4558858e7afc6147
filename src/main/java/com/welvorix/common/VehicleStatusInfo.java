/*
 * Fills one online-status record from a ByteBuffer, reading the id first and the status second.
 */
package com.welvorix.common;

import com.symetia.common.util.MVSP_MACROS;
import com.symetia.common.util.MVSP_UTIL;

import java.nio.ByteBuffer;

/**
 * One record of the online-status push (0x1007): uint32 vehicle id, uint8 online status
 * (0 offline, 1 online), in the buffer's byte order.
 */
public class VehicleStatusInfo {

    /**
     * Stays INVALID_ID until fillInfo reads a record.
     */
    public int vehicleId = MVSP_MACROS.INVALID_ID;	//车辆ID
    public byte onlineStatus;						//在线状态

    public void fillInfo(ByteBuffer buf) {
        // The unsigned 32-bit value is cast to int, so ids above Integer.MAX_VALUE come out
        // negative.
        this.vehicleId = (int) MVSP_UTIL.uint32(buf);
        this.onlineStatus = (byte) MVSP_UTIL.uint8(buf);
    }
}
