/*
 * Helpers for drawing vehicles on the map and labelling them. getBitMap inflates a marker view and
 * asks getMarkImageId for a drawable chosen by heading, alarm flag and line state. isOnLine and
 * isAlarm derive those two inputs from caller-held maps keyed by vehicle id. getAddress turns
 * coordinates into a short address string through the platform Geocoder.
 */
package com.symetia.rmmapdemo.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.entity.LineState;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MapUtils {
	/**
	 * 
	 * @description 获取图片
	 * @param act
	 * @param id
	 * @param angle
	 * @param outerLayer
	 * @return View
	 */
	public static View getBitMap(Activity act, String id, int angle,
			boolean outerLayer, String showNmae, boolean isAlarm,
			LineState state) {
		// Without an activity there is no layout inflater, so no marker is built.
		if (act == null) {
			return null;
		}
		View view = act.getLayoutInflater().inflate(
				R.layout.map_marker_overlay, null);

		TextView txtView = (TextView) view.findViewById(R.id.map_overlay_txt);
		ImageView imgView = (ImageView) view.findViewById(R.id.map_overlay_img);
		ImageView outerBlue = (ImageView) view
				.findViewById(R.id.map_overlay_outer);
		// INVISIBLE rather than GONE keeps the outer ring's space, so the marker's size stays the
		// same with or without it.
		outerBlue.setVisibility(outerLayer ? View.VISIBLE : View.INVISIBLE);
		// Falls back to the id when the display name is null or empty.
		txtView.setText(TextUtils.isEmpty(showNmae) ? id : showNmae);

		int resID = getMarkImageId(angle, isAlarm, state);
		imgView.setBackgroundResource(resID);

		return view;
	}

	/**
	 * Picks one of eight heading images; an alarm takes precedence over the line state.
	 */
	public static int getMarkImageId(int angle, boolean isAlarm, LineState state) {
		// The angle is scaled down by 100 before the eight-way split; e.g. 9000 becomes 90.0, and
		// % 360 folds larger values back into range.
		float tempAngle = 1f * angle / 100;
		tempAngle %= 360;
		// Adding 22.5 centres each 45-degree sector on its image's heading: 90.0 gives 112.5/45 =
		// 2.5, so pos 2 (the 90 image); 340.0 gives 8.05, so pos 8, which falls to the 360 image
		// like pos 0.
		double tcount = (tempAngle + 22.5) / 45;
		// The cast truncates toward zero, so a negative fraction such as -0.17 also yields 0.
		int pos = (int) tcount;
		if (isAlarm) {
			if (pos == 0) {
				return R.drawable.map_alarm_360;
			} else if (pos == 1) {
				return R.drawable.map_alarm_45;
			} else if (pos == 2) {
				return R.drawable.map_alarm_90;
			} else if (pos == 3) {
				return R.drawable.map_alarm_135;
			} else if (pos == 4) {
				return R.drawable.map_alarm_180;
			} else if (pos == 5) {
				return R.drawable.map_alarm_225;
			} else if (pos == 6) {
				return R.drawable.map_alarm_270;
			} else if (pos == 7) {
				return R.drawable.map_alarm_315;
			} else {
				return R.drawable.map_alarm_360;
			}
		} else {
			if (state == LineState.OFFLINE) {
				if (pos == 0) {
					return R.drawable.map_offline_360;
				} else if (pos == 1) {
					return R.drawable.map_offline_45;
				} else if (pos == 2) {
					return R.drawable.map_offline_90;
				} else if (pos == 3) {
					return R.drawable.map_offline_135;
				} else if (pos == 4) {
					return R.drawable.map_offline_180;
				} else if (pos == 5) {
					return R.drawable.map_offline_225;
				} else if (pos == 6) {
					return R.drawable.map_offline_270;
				} else if (pos == 7) {
					return R.drawable.map_offline_315;
				} else {
					return R.drawable.map_offline_360;
				}
			} else if (state == LineState.ONLINE) {
				if (pos == 0) {
					return R.drawable.map_online_360;
				} else if (pos == 1) {
					return R.drawable.map_online_45;
				} else if (pos == 2) {
					return R.drawable.map_online_90;
				} else if (pos == 3) {
					return R.drawable.map_online_135;
				} else if (pos == 4) {
					return R.drawable.map_online_180;
				} else if (pos == 5) {
					return R.drawable.map_online_225;
				} else if (pos == 6) {
					return R.drawable.map_online_270;
				} else if (pos == 7) {
					return R.drawable.map_online_315;
				} else {
					return R.drawable.map_online_360;
				}
			} else {
				return R.drawable.map_offline_360;
			}
		}
	}

	/**
	 * 判断车辆是否处于离线状态
	 * 
	 * @param onlineMap
	 *            : 在线车机列表
	 * @param maps1
	 *            : 通道号对应车机状态列表
	 * @param id
	 *            : 车辆的 ID
	 * @return
	 */
	public static LineState isOnLine(HashMap<String, OSIGPSInfo> onlineMap,
			HashMap<String, Integer> maps1, String id) {
		// The channel-state map is checked first: when it has entries, an id missing from it or
		// mapped to 0 counts as offline even if onlineMap holds that id; the null check before ==
		// 0 avoids unboxing a null Integer.
		if (maps1 != null && maps1.size() > 0 && (maps1.get(id) == null
				|| maps1.get(id) == 0)) {
			return LineState.OFFLINE;
		} else if (onlineMap != null && onlineMap.size() > 0
				&& onlineMap.containsKey(id)) {
			return LineState.ONLINE;
		} else {
			return LineState.UNKNOW;
		}
	}

	/**
	 * 判断车辆是否具有报警信息
	 * 
	 * @param osiAlarmMap
	 * @param id
	 *            : 车辆id
	 * @return
	 */
	public static boolean isAlarm(HashMap<String, OSIAlarmInfo> osiAlarmMap,
			String id) {
		// True only when the map is non-null and has an entry for this id; the entry's value is
		// not looked at.
		if (osiAlarmMap != null && osiAlarmMap.size() > 0
				&& osiAlarmMap.containsKey(id)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @description 通过经纬度获取地址信息
	 * @param ctx
	 * @param latitude
	 * @param longitude
	 * @return String
	 */
	public static String getAddress(Context ctx, double latitude,
			double longitude) {
		Geocoder g = new Geocoder(ctx);
		StringBuilder sb = new StringBuilder();
		try {
			// Asks for at most one match.
			List<Address> list = g.getFromLocation(latitude, longitude, 1);
			if (list != null && list.size() > 0) {
				Address address = list.get(0);
				// getMaxAddressLineIndex() is the last used index, inclusive
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i == 0) {
						sb.append(address.getAddressLine(i));
						sb.append("-");
					}
					if (i == 1) {
						sb.append(address.getAddressLine(i));
						// Stops after the second line, so at most two address lines are used.
						break;
					}
				}
			}
		} catch (IOException e) {
			// On a lookup failure the error is logged and whatever was built so far is returned,
			// usually an empty string; no match also gives an empty string.
			LogManager.d("getAddress", e.getMessage());
		}

		return sb.toString();
	}
}
