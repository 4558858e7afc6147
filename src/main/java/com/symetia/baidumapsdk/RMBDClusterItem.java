/*
 * Holds the state of one map cluster: the string keys of the data it groups, markers for entries
 * drawn individually, the marker drawn for the cluster, and pending add, remove and update key
 * sets. It also keeps the previous count and both geographic and screen positions. Copy-on-write
 * sets and a concurrent map let these collections be changed while other code iterates them.
 */
package com.symetia.baidumapsdk;

import android.graphics.Point;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.entity.RMGPSData;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class RMBDClusterItem {
	Set<String> dataArrayList = new CopyOnWriteArraySet<String>();
	Map<String,Marker> noClusterMap = new ConcurrentHashMap<String,Marker>();
	Marker mClusterMarker;
	Set<String> addList = new CopyOnWriteArraySet<String>();
	Set<String> removeList = new CopyOnWriteArraySet<String>();
	Set<String> updateList = new CopyOnWriteArraySet<String>();
	int lastCount = 0;
	LatLng mLatLng;
	Point mPoint;
	/**
	 * Codes for the three kinds of pending marker change, matching addList, removeList and
	 * updateList.
	 */
	public final static int ADD_MARKER = 1;
	public final static int REMOVE_MARKER = 2;
	public final static int UPDATE_MARKER = 3;
	
	
	
	@Override
	public String toString() {
		// Lists only the key sets; markers and positions are left out.
		return "RMBDClusterItem [dataArrayList=" + dataArrayList + ", addList=" + addList + ", removeList="
				+ removeList + ", updateList=" + updateList + "]";
	}

	public RMBDClusterItem() {
		
	}

	/**
	 * Copies the coordinates into a new LatLng but keeps the given Point object itself.
	 */
	RMBDClusterItem(RMGPSData mRMGPSData,Point mPoint) {
		this.mLatLng = new LatLng(mRMGPSData.mRMGPSPoint.latitude,
				mRMGPSData.mRMGPSPoint.longitude);
		this.mPoint = mPoint;
	}
	
}
