/*
 * Calls a SOAP service at the ServicePort path of a given host over HTTP. Each call builds a JSON
 * parameter, Base64-encodes it and wraps it with a command code in a SoapObject envelope, then
 * POSTs it. The reply's return text is Base64-decoded, gunzipped and parsed as JSON or through
 * Gson. LoginServer must succeed first, because it stores loginIP and the RegKey that the
 * no-argument overloads reuse; before that, those overloads send empty strings. url and each
 * call's last parsed result live in fields, so calls on one instance overwrite each other's state.
 */
package com.welvorix.webservice;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.monitor.entity.CargroupBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class HttpServer {
	private static final String TAG = "HttpServer";
	private JSONObject json;
	/**
	 * These keep their initial values until a successful login. port stays 6002 until then.
	 */
	private String RegKey = "";
	private String Uaplist = "";
	private String ip = "";
	private int port = 6002;
	private String url = "";
	private CargroupBean cargroupbean;
	private CarListBean carlistbean;
	private Routbean routbean;
	private JSONObject uaplist;
	private String loginIP = "";
	/**
	 * Returns 0 on success and 1 when the server's ERRORCODE is nonzero. Returns -2 when UAPLIST
	 * is null. Returns -1 for a non-200 response or any exception, which is printed and swallowed.
	 * Command 0xb001 goes out with an empty RegKey, since none exists yet.
	 */
	public int LoginServer(int forceLogin, String userName,
			String passWord, int clientType,String loginIP) {

		url = "http://" + loginIP + "/ServicePort";		 
		Log.e("LoginServer:url", url);
		// Stored before the request, so the no-argument overloads target this host even if the
		// login then fails.
		this.loginIP = loginIP;
		try {

			JSONObject jsStr = new JSONObject();
			jsStr.put("FORCELOGIN", forceLogin);
			jsStr.put("USERNAME", userName);
			jsStr.put("PASSWORD", passWord);
			jsStr.put("CLIENTTYPE", clientType);

			String param = new String(Base64.encode(jsStr.toString()
					.getBytes(), Base64.NO_WRAP));

			SoapObject sObject = new SoapObject();
			String content = sObject.SoapObject(0xb001, 1, "", param);

			byte[] data = content.getBytes();
			URL u = null;
			u = new URL(url);

			HttpURLConnection con = (HttpURLConnection) u.openConnection();

			con.setConnectTimeout(6000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");

			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.connect();
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.flush();
			os.close();
			if (con.getResponseCode() == 200) {
				Log.v("LoginServer", "network OK!");

				InputStream iStream = con.getInputStream();

				byte[] bytes = readInputStream(iStream);
				// Decoded with the platform default charset.
				String entityString = new String(bytes);
				Log.v("entityString", entityString);
				con.disconnect();

				// The return text is Base64 of gzip data, so decoding must come before
				// decompression to reach the JSON.
				String soapReturn = sObject.getReturn(entityString);

				Log.v("LoginServer: ", soapReturn);
				// base64反操作
				byte[] todata = Base64.decode(soapReturn, Base64.NO_WRAP);
				String data1 = UnGzip(todata);

				Log.v("LoginServer: ", data1);

				json = new JSONObject(data1);
				Log.v("LoginServer:json", json.toString());
			} else {
				Log.v("LoginServer", "network error!");
				return -1;
			}
			int ErrorCode = json.getJSONObject("PARAM").getInt("ERRORCODE");
			if (ErrorCode == 0) {
				Log.v("LoginServer: ", "login is ok");
				this.RegKey = json.getJSONObject("PARAM").getString("REGKEY");
				Log.v("RegKey", this.RegKey);
				if(json.getJSONObject("PARAM").getJSONArray("UAPLIST")==null)
				{
					return -2;
				}
				// Only the first UAPLIST entry is used. It is turned back into text and parsed
				// again as its own object to read IP and PORT.
				this.Uaplist = json.getJSONObject("PARAM")
						.getJSONArray("UAPLIST").get(0).toString();
				uaplist = new JSONObject(Uaplist);
				this.ip = uaplist.getString("IP");
				this.port = uaplist.getInt("PORT");
				Log.v("Uaplist", Uaplist);
				Log.v("ip", this.ip);
				Log.v("port", String.valueOf(this.port));
				return 0;
			} else {
				Log.e("LoginServer: ", "login is failed");
				return 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public String getRegKey() {
		return RegKey;
	}

	public String getIP() {
		return ip;
	}

	public int getPort() {
		return port;
	}
	
	public String getUrl() {
		return url;
	}

	/**
	 * Uses the host and RegKey saved by the last LoginServer call.
	 */
	public CargroupBean GetCarGroups() {
		return GetCarGroups(loginIP , RegKey);
	}
	
	/**
	 * Sends command 0xb002 with sequence 2 and an empty Param. Returns the bean only when its
	 * ErrorCode is 0. Returns null for a non-200 response, a nonzero code or any exception.
	 * cargroupbean still keeps the parsed result when a nonzero code leads to null.
	 */
	public CargroupBean GetCarGroups(String loginIP,String regKey) {
		url = "http://" + loginIP + "/ServicePort";
		Log.v(TAG, "GetCarGroups: " + url);
		SoapObject sObject = new SoapObject();
		String content = sObject.SoapObject(0xb002, 2, regKey, "");
		try {
			Log.v(TAG, "GetCarGroups: " + content);
			byte[] data = content.getBytes();
			URL u = new URL(url);
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(6000);

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");

			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.connect();
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			if (con.getResponseCode() == 200) {
				Log.v("GetCarGroups", "network OK!");

				InputStream iStream = con.getInputStream();

				byte[] bytes = readInputStream(iStream);
				String entityString = new String(bytes);
				Log.v("getcarentityString", entityString);
				con.disconnect();

				String getcarlist = sObject.getReturn(entityString);

				Log.v("GetCarGroups: ", getcarlist);
				// base64反操作
				byte[] todata = Base64.decode(getcarlist, Base64.NO_WRAP);
				String data1 = UnGzip(todata);

				Gson gson = new Gson();
				cargroupbean = gson.fromJson(data1, CargroupBean.class);
				for (int i = 0; i < cargroupbean.getParam().getGroupList()
						.size(); i++) {
					String name = cargroupbean.getParam().getGroupList().get(i)
							.getGroupName();
					Log.v("name", name);
				}
				Log.v("LoginServer: ", cargroupbean.toString());
				Log.v("GetCarGroups:json", data1);
			} else {
				Log.e("GetCarGroups", "GetCarGroups error!");
				return null;
			}
			int ErrorCode = cargroupbean.getParam().getErrorCode();
			if (ErrorCode == 0) {
				Log.v("GetCarGroups: ", "GetCarGroups is ok");
				return cargroupbean;

			} else {
				Log.e("GetCarGroups: ", "login is failed");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Uses the host and RegKey saved by LoginServer.
	 */
	public CarListBean GetCarlistbean(int PAGEINDEX, int PAGESIZE) {
		return GetCarlistbean(loginIP , RegKey, PAGEINDEX, PAGESIZE);
	}
	
	/**
	 * Sends command 0xb003 with sequence 3 and a Param carrying PAGEINDEX and PAGESIZE. Results
	 * follow the same rules as GetCarGroups: the bean on ErrorCode 0, null on anything else.
	 */
	public CarListBean GetCarlistbean(String loginIP,String regKey,int PAGEINDEX, int PAGESIZE) {
		url = "http://" + loginIP + "/ServicePort";

		Log.v(TAG, "GetCarlistbean: " + url);
		try {
			JSONObject jsStr = new JSONObject();
			jsStr.put("PAGEINDEX", PAGEINDEX);
			jsStr.put("PAGESIZE", PAGESIZE);

			String param = new String(Base64.encode(
					jsStr.toString().getBytes(), Base64.NO_WRAP));

			SoapObject sObject = new SoapObject();
			String content = sObject.SoapObject(0xb003, 3, regKey,
					param);
			Log.v(TAG, "GetCarlistbean: " + content);

			byte[] data = content.getBytes();
			URL u = new URL(url);
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(6000);

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");

			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.connect();
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			if (con.getResponseCode() == 200) {
				Log.v("GetCarlistbean", "network OK!");

				InputStream iStream = con.getInputStream();

				byte[] bytes = readInputStream(iStream);
				String entityString = new String(bytes);
				Log.v("GetCarlistbean", entityString);
				con.disconnect();

				String getcarlist = sObject.getReturn(entityString);

				Log.v("GetCarlistbean: ", getcarlist);
				// base64反操作
				byte[] todata = Base64.decode(getcarlist, Base64.NO_WRAP);
				String data1 = UnGzip(todata);

				Gson gson = new Gson();
				carlistbean = gson.fromJson(data1, CarListBean.class);
				for (int i = 0; i < carlistbean.getParam().getCarInfos().size(); i++) {
					String name = carlistbean.getParam().getCarInfos().get(i)
							.getVehicleLicense();
					Log.v("name", name);
				}

				Log.v("GetCarlistbean: ", carlistbean.toString());
				Log.v("GetCarlistbean:json", data1);
			} else {
				Log.e("GetCarlistbean", "getcar error!");
				return null;
			}
			int ErrorCode = carlistbean.getParam().getErrorCode();
			if (ErrorCode == 0) {
				Log.v("GetCarlistbean: ", "GetCarlistbean is ok");
				return carlistbean;
			} else {
				Log.e("GetCarlistbean: ", "login is failed");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public Routbean GetRoutbean() {
		return GetRoutbean(loginIP , RegKey);
	}
	
	/**
	 * Sends command 0xb301 with sequence 4 and TYPE fixed at 1. Returns null on a non-200
	 * response, a nonzero ERRORCODE or any exception. routbean holds the last parsed reply either
	 * way.
	 */
	public Routbean GetRoutbean(String loginIP,String regkey) {
		url = "http://" + loginIP + "/ServicePort";

		Log.v(TAG, "GetRoutbean: " + url);
		try {
			JSONObject jsStr = new JSONObject();
			jsStr.put("TYPE", 1);

			String param = new String(Base64.encode(
					jsStr.toString().getBytes(), Base64.NO_WRAP));

			SoapObject sObject = new SoapObject();
			String content = sObject.SoapObject(0xb301, 4, regkey,
					param);
			Log.v(TAG, "GetRoutbean: " + content);

			byte[] data = content.getBytes();
			URL u = new URL(url);
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(6000);

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");

			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.connect();
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			if (con.getResponseCode() == 200) {
				Log.v("GetRoutbean", "network OK!");

				InputStream iStream = con.getInputStream();

				byte[] bytes = readInputStream(iStream);
				String entityString = new String(bytes);
				Log.v("GetRoutbean", entityString);
				con.disconnect();

				String getcarlist = sObject.getReturn(entityString);

				Log.v("GetRoutbean: ", getcarlist);
				// base64反操作
				byte[] todata = Base64.decode(getcarlist, Base64.NO_WRAP);
				String data1 = UnGzip(todata);

				Gson gson = new Gson();
				routbean = gson.fromJson(data1, Routbean.class);

				Log.v("GetRoutbean: ", routbean.toString());
				Log.v("GetRoutbean:json", data1);
			} else {
				Log.e("GetRoutbean", "getcar error!");
				return null;
			}
			int ErrorCode = routbean.getPARAM().getERRORCODE();
			if (ErrorCode == 0) {
				Log.v("GetRoutbean: ", "GetRoutbean is ok");
				return routbean;
			} else {
				Log.e("GetRoutbean: ", "login is failed");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then closes both streams. The caller's
	 * stream is therefore closed on return.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();// 网页的二进制数据
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Decompresses in 256-byte chunks until read returns a negative count, then decodes with the
	 * default charset. It then removes every single-quote character, so the text O'Brien comes
	 * back as OBrien.
	 */
	public static String UnGzip(byte[] in) throws Exception{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ByteArrayInputStream bi = new ByteArrayInputStream(in);
		GZIPInputStream g = new GZIPInputStream(bi);
		byte[] buf = new byte[256];
		while (true) {
			int r = g.read(buf);
			if (r < 0) {
				break;
			}
			bo.write(buf, 0, r);
		}
		String temp = bo.toString();
		return temp.replace("\'", "");
	}
}
