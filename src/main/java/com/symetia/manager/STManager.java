/*
 * Static helpers around the native middleware SDK for initialization, teardown, AES settings and
 * local device discovery. The init, uninit and AES calls each build a map with a KEY entry, plus a
 * PARAM map for AES. They serialize it to JSON with Gson and pass it to RMNetSDK.NAPIJsonCommand.
 * SearchLocalDevice instead calls RMNetSDK.LocalSearch and turns its pipe-separated JSON reply
 * into Device objects.
 */
package com.symetia.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.symetia.common.STVideoDecodeType;
import com.symetia.discovery.Device;
import com.symetia.discovery.DeviceType;
import com.symetia.discovery.IPMode;
import com.symetia.rmmiddleware.RMNetSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理类
 * 初始化，反初始化，本地设备搜索
 * 
 */
public class STManager {	
	
	private final static String TAG = "STManager";
	
	/**
	 * Sends {"KEY":"INIT"} to the native command entry and returns its result narrowed to int. The
	 * value is only logged here, so callers must interpret it.
	 */
	public static int initMiddleWare(){
		
		HashMap<String,String> cmdMap = new HashMap<String,String>();
		cmdMap.put("KEY", "INIT");	
		
		Gson gson = new Gson();
		String cmd = gson.toJson(cmdMap);
		
		
		// Holders for the SDK's return, private-data and response-length arguments; 1024 matches
		// the buffer size below. Neither they nor the buffer are read after the call.
		Long pulRet = new Long(0);
		Long pPrivate = new Long(0);
		Long resStrLen = new Long(1024);
	
		byte[] buffer = new byte[1024];
		
		long ret;
		ret = RMNetSDK.NAPIJsonCommand(cmd, pulRet, buffer, resStrLen, pPrivate);		
		
		Log.i(TAG, "initMiddleWare return = " + ret);
		return (int)ret;
	}
	
	/**
	 * Same request shape as initMiddleWare with KEY set to UNINIT; the reply buffer is discarded
	 * and only the native return value is passed back.
	 */
	public static int uninitMiddleWare(){
		
		HashMap<String,String> cmdMap = new HashMap<String,String>();
		cmdMap.put("KEY", "UNINIT");
		
		Gson gson = new Gson();
		String cmd = gson.toJson(cmdMap);
		
		Long pulRet = new Long(0);
		Long pPrivate = new Long(0);
		Long resStrLen = new Long(1024);
		
		byte[] buffer = new byte[1024];
		
		long ret;
		ret = RMNetSDK.NAPIJsonCommand(cmd, pulRet, buffer, resStrLen, pPrivate);
		
		Log.i(TAG, "uninitMiddleWare return = " + ret);
		return (int)ret;
	}
	
	public static void setVideoDecodeType(STVideoDecodeType type) {
		
		STVideoDecodeType.setDecodeType(type);
	}
	
	/**
	 * Builds {"KEY":"AES","PARAM":{...}} with the two flags sent as integers, so videoEncrypt true
	 * and audioEncrypt false give VIDEOENCRYPT 1 and AUDIOENCRYPT 0. The native return value is
	 * ignored, so a failure is not reported to the caller.
	 */
	public static void setAesInfo(int aestype, String realkey, boolean videoEncrypt, boolean audioEncrypt) {
		
		HashMap<String, Object> cmdMap = new HashMap<String, Object>();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		
		paramMap.put("AESTYPE", aestype);
		paramMap.put("REALKEY", realkey);
		paramMap.put("VIDEOENCRYPT", videoEncrypt ? 1 : 0);
		paramMap.put("AUDIOENCRYPT", audioEncrypt ? 1 : 0 );
		
		
		cmdMap.put("KEY", "AES");
		cmdMap.put("PARAM", paramMap);

		Gson gson = new Gson();
		String cmd = gson.toJson(cmdMap);
		
		Long pulRet = new Long(0);
		Long pPrivate = new Long(0);
		// Response length and buffer are one byte here, as nothing is read back.
		Long resStrLen = new Long(1);
		
		byte[] recvBuf = new byte[1];
		RMNetSDK.NAPIJsonCommand(cmd, pulRet, recvBuf, resStrLen, pPrivate);
	}
	
	
	/**
	 * Returns null when the reply is null, empty or splits into no segments. Otherwise it returns
	 * one array slot per segment, and a slot stays null if its segment is empty or fails to parse.
	 */
	public static Device[] SearchLocalDevice(){
		
		String devstr;
		String UUID = java.util.UUID.randomUUID().toString();
		devstr = RMNetSDK.LocalSearch(UUID);

		Log.d(TAG,"SearchLocalDevice retrun = " + devstr);
		
		if (null == devstr || devstr.length() == 0) {
			return null;
		}
		
		// The pipe is escaped because split takes a regex. Split drops trailing empty segments, so
		// a reply of "|" gives zero segments and returns null below, while "{...}||{...}" gives
		// three with an empty middle one.
		String[] detail = devstr.split("\\|");
		
		Log.v(TAG, "[SearchLocalDevice]detail.length =" + detail.length);
		
		if(detail.length == 0) {
			return null;
		}
		
		Device[] devlist = new Device[detail.length]; 
		
		for (int i=0; i<detail.length; i++) {

			// empty segments leave a null entry in the result
			if (detail[i].length() == 0) {
				continue;
			}	
			
			String content = detail[i];

			try {
				
				JSONObject jo = new JSONObject(content);
				Device detobj = new Device();
				
				// Codes 0 to 3 map to PC, DVR, IPC and NVR; any other code leaves deviceType as
				// the new Device had it.
				if (true == jo.has("DEVICETYPE")) {
					if (jo.getInt("DEVICETYPE") == 0) {
						detobj.deviceType = DeviceType.DEVICETYPE_PC;
					} else if (jo.getInt("DEVICETYPE") == 1) {
						detobj.deviceType = DeviceType.DEVICETYPE_DVR;
					} else if (jo.getInt("DEVICETYPE") == 2) {
						detobj.deviceType = DeviceType.DEVICETYPE_IPC;
					} else if (jo.getInt("DEVICETYPE") == 3) {
						detobj.deviceType = DeviceType.DEVICETYPE_NVR;
					}
				}

				if (jo.has("SN")) {
					detobj.sn = jo.getString("SN");
				}

				// Network and port details come only from the nested RESPONSE object; without it
				// the Device carries just type and serial. Each key is optional, and a missing one
				// leaves its field untouched.
				if (jo.has("RESPONSE")) {
					JSONObject jor = jo.getJSONObject("RESPONSE");

					if (jor.has("ALIVENET")) {
						detobj.nAliveNet = jor.getInt("ALIVENET");
					}

					if (jor.has("APNAME")) {
						detobj.ApName = jor.getString("APNAME");
					}

					if (jor.has("DEVICENAME")) {
						detobj.deviceName = jor.getString("DEVICENAME");
					}

					if (jor.has("MEDIAPORT")) {
						detobj.nMediaPort = jor.getInt("MEDIAPORT");
					}

					if (jor.has("ONVIFPORT")) {
						detobj.nOnvifPort = jor.getInt("ONVIFPORT");
					}
					
					if (jor.has("MOBILEPORT")) {
						detobj.nMobilePort = jor.getInt("MOBILEPORT");
					}
					
					if (jor.has("RTSPPORT")) {
						detobj.nRtspPort = jor.getInt("RTSPPORT");
					}

					if (jor.has("WEBPORT")) {
						detobj.nWebPort = jor.getInt("WEBPORT");
					}

					if (jor.has("USERNAME")) {
						detobj.Username = jor.getString("USERNAME");
					}

					if (jor.has("USERROLE")) {
						detobj.UserRole = jor.getString("USERROLE");
					}

					if (jor.has("VIDEOCHANEL")) {
						detobj.nChannelCount = jor.getInt("VIDEOCHANEL");
					}
					
					if (jor.has("CARNUM")) {
						
						detobj.carNum = jor.getString("CARNUM");
					}
					
					if (jor.has("UP")) {
						detobj.up = jor.getString("UP");
					}
					
					
					// Values are set directly on wiredNetwork, so Device must already have created
					// that object.
					if (jor.has("ETHERNET")) {

						JSONObject tempobj = jor.getJSONObject("ETHERNET");

						if (tempobj.has("ADDRESS")) {
							detobj.wiredNetwork.Address = tempobj.getString("ADDRESS");
						}

						if (tempobj.has("ALTERNATDNS")) {
							detobj.wiredNetwork.AlternateDNS = tempobj.getString("ALTERNATDNS");
						}

						if (tempobj.has("GATEWAY")) {
							detobj.wiredNetwork.Gateway = tempobj.getString("GATEWAY");
						}

						// IPMODE 0 means static and 1 means DHCP; other values leave ipMode
						// unchanged. The WIFI block below uses the same mapping.
						if (tempobj.has("IPMODE")) {
							if (tempobj.getInt("IPMODE") == 0) {
								detobj.wiredNetwork.ipMode = IPMode.IPMODE_STATIC;
							} else if (tempobj.getInt("IPMODE") == 1) {
								detobj.wiredNetwork.ipMode = IPMode.IPMODE_DHCP;
							}
						}

						if (tempobj.has("MAC")) {
							detobj.wiredNetwork.mac = tempobj.getString("MAC");
						}

						if (tempobj.has("NETMASK")) {
							detobj.wiredNetwork.Netmask = tempobj.getString("NETMASK");

						}

						if (tempobj.has("PRIMARYDNS")) {
							detobj.wiredNetwork.PrimaryDNS = tempobj.getString("PRIMARYDNS");
						}

					}
					
					if (jor.has("WIFI")) {
						JSONObject tempobj = jor.getJSONObject("WIFI");

						if (tempobj.has("ADDRESS")) {
							detobj.wirelessNetwork.Address = tempobj.getString("ADDRESS");
						}

						if (tempobj.has("ALTERNATDNS")) {
							detobj.wirelessNetwork.AlternateDNS = tempobj.getString("ALTERNATDNS");
						}

						if (tempobj.has("APEN")) {
							detobj.wirelessNetwork.APMode = tempobj.getInt("APEN");
						}

						if (tempobj.has("ENABLE")) {
							detobj.wirelessNetwork.nEnable = tempobj.getInt("ENABLE");
						}

						if (tempobj.has("NETMASK")) {
							detobj.wirelessNetwork.Netmask = tempobj.getString("NETMASK");
						}

						if (tempobj.has("GATEWAY")) {
							detobj.wirelessNetwork.Gateway = tempobj.getString("GATEWAY");
						}

						if (tempobj.has("MAC")) {
							detobj.wirelessNetwork.mac = tempobj.getString("MAC");
						}

						if (tempobj.has("PRIMARYDNS")) {
							detobj.wirelessNetwork.PrimayDNS = tempobj.getString("PRIMARYDNS");
						}

						if (tempobj.has("IPMODE")) {
							if (tempobj.getInt("IPMODE") == 0) {
								detobj.wirelessNetwork.ipMode = IPMode.IPMODE_STATIC;
							} else if (tempobj.getInt("IPMODE") == 1) {
								detobj.wirelessNetwork.ipMode = IPMode.IPMODE_DHCP;
							}
						}

					}

				}

				devlist[i] = detobj;

			} catch (JSONException e) {
				// A malformed segment, or a key whose value has the wrong type, throws here. That
				// slot then stays null, while later segments are still parsed.
				e.printStackTrace();
			}	
		}
		
		return devlist;
	}

}
