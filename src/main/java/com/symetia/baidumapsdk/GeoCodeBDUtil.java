/*
 * Performs reverse geocoding through Baidu's GeoCoder. The constructor creates the coder and
 * registers this object as its result listener. reverseGeoCode sends an asynchronous request, and
 * the answer later arrives in onGetReverseGeoCodeResult, which passes the address string to the
 * callback. Forward geocoding methods have empty bodies.
 */
package com.symetia.baidumapsdk;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.symetia.rmmapdemo.api.GeoCodeCallBack;
import com.symetia.rmmapdemo.api.GeoCodeMap;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

public class GeoCodeBDUtil extends GeoCodeMap implements OnGetGeoCoderResultListener{
	private Context mContext;
	private GeoCoder mSearch = null; // 搜索模块

	public GeoCodeBDUtil(Context context,GeoCodeCallBack mGeoCodeCallBack) {
		mContext = context;
		this.mGeoCodeCallBack = mGeoCodeCallBack;
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	@Override
	public void geocode() {
		
	}

	@Override
	public void reverseGeoCode(RMGPSPoint mPoint) {
		// RMGPSPoint coordinates are passed unchanged into Baidu's LatLng.
		LatLng ptCenter = new LatLng(mPoint.latitude, mPoint.longitude);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	
	private GeoCodeCallBack mGeoCodeCallBack;
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// With no callback set, results are dropped, and failures show no toast either.
		if(null == mGeoCodeCallBack)
			return;
		// A null result or any error code shows a long toast and never reaches the callback.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
	
		mGeoCodeCallBack.GetReverseGeoCodeResult(result.getAddress());
	}
}
