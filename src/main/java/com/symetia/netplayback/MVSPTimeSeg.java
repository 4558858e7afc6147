/*
 * Holds one segment as two public longs; nothing here checks that ENDTIME is not before STARTTIME.
 */
package com.symetia.netplayback;

/**
 * A recorded time segment of TIMESEGLIST (epoch times); the field names are the wire names.
 */
public class MVSPTimeSeg {

    public long STARTTIME;
    public long ENDTIME;
}
