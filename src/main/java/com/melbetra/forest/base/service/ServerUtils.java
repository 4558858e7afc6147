/*
 * Talks to the platform's web service through one process-wide instance. Each call builds a JSON
 * parameter object; post wraps it Base64-encoded, with a command code, a rising sequence number
 * and the session key, into a SOAP body, sends it over HTTP and unpacks the Base64 gzip reply back
 * into JSON text. Login must come first: it resets the session and, on success, stores the session
 * key, relay addresses, active-safety port and permissions that later calls read.
 * initServerAddress must then run before any alarm or GPS-detail call, since those go to the
 * business address it derives. Asynchronous calls share a cached thread pool and report on its
 * threads.
 */
package com.melbetra.forest.base.service;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.monitor.entity.CargroupBean;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.symetia.rmmapdemo.utils.LogManager;
import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.common.GpsInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台Web服务客户端：SOAP over HTTP，POST http://ip:port/ServicePort，Get(arg0 命令字, arg1 序号,
 * arg2 REGKEY, arg3 Base64(JSON参数))，&lt;return&gt; 中为 Base64(gzip(JSON))。
 * <p>
 * Login, car groups and the car list go to the login address; active-safety calls go to the
 * business address that initServerAddress builds from BIZQUERYPORT; the playback calls go to the
 * address their callers pass. Calls with an OnHttpListener run on a worker thread and call back
 * from it: HttpMsg(SUCCESS, reply JSON) when the service answered, HttpMsg(FAILURE, text) when it
 * did not (the history track delivers a List of GpsInfo instead of the JSON).
 */
public class ServerUtils {
    private static final String TAG = ServerUtils.class.getSimpleName();

    /*----------命令字----------*/
    private static final int CMD_LOGIN = 0xB001;
    private static final int CMD_CAR_GROUPS = 0xB002;
    private static final int CMD_CAR_LIST = 0xB003;
    private static final int CMD_GPS_CALENDAR = 0xB101;
    private static final int CMD_HISTORY_TRACK = 0xB102;
    private static final int CMD_DRIVE_SIGN = 0xB103;
    private static final int CMD_ALL_CALENDAR = 0xB201;
    private static final int CMD_DAY_VIDEO = 0xB202;
    private static final int CMD_ALARM_LIST = 0xB401;
    private static final int CMD_ALARM_HANDLE = 0xB402;
    private static final int CMD_ALARM_DETAIL = 0xB403;
    private static final int CMD_GPS_DETAIL = 0xB404;
    private static final int CMD_ADDRESS = 0xB501;
    private static final int CMD_REGISTER_DRIVER = 0xB502;
    private static final int CMD_UPLOAD_PIC = 0xB503;

    /**
     * Connection timeout in milliseconds, applied to establishing the connection only.
     */
    private static final int CONNECT_TIMEOUT = 6000;
    /** NETTYPE of a platform whose video is stored and searched on S17 servers */
    private static final int NET_TYPE_S17 = 1;

    /**
     * Created eagerly when the class loads; every caller shares this one session.
     */
    private static final ServerUtils instance = new ServerUtils();

    /**
     * A cached pool gives each waiting request its own thread and reuses idle ones, so concurrent
     * calls don't queue behind one another.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final SoapObject mSoapObject = new SoapObject();
    private final Gson mGson = new Gson();
    /**
     * Sent as arg1 and incremented before each request, so the first request carries 1; it also
     * advances for requests that later fail.
     */
    private final AtomicInteger mDataSeq = new AtomicInteger();

    /** 是否为司机登录（CMDIDLIST 含 DRIVER_LOGIN） */
    public boolean isDriverLogin;
    /** 实时视频无操作自动关闭时长，分钟 */
    public int videoRecordLen;

    /**
     * Session state: set by login and keepLoginResult, cleared by recycle, and read when each
     * request is sent.
     */
    private String mLoginIp = "";
    private String mBizAddress = "";
    private String mRegKey = "";
    private String[] mUapIPArr = new String[0];
    private int[] mUapPortArr = new int[0];
    /**
     * Stays -1 until a successful login reports a port.
     */
    private int mActiveSafetyPort = -1;
    private boolean isS17;

    public interface OnHttpListener {
        void onHttpResult(HttpMsg httpMsg);
    }

    public static ServerUtils getInstance() {
        return instance;
    }

    /**
     * 登录Web服务器。The listener gets HttpMsg(what, LoginResult); when the server gives no
     * reply the result carries SERVER_FAILED.
     */
    public void loginServer(UserEntity userEntity, OnHttpListener listener) {
        // login runs on a pool thread, and the listener is called on that thread, not on the
        // caller's.
        mExecutor.execute(() -> listener.onHttpResult(login(userEntity)));
    }

    private HttpMsg login(UserEntity userEntity) {
        // Clears the previous session first, so a failed login leaves no earlier key or addresses
        // behind.
        recycle();
        mLoginIp = userEntity.getLoginIp();
        JsonObject param = new JsonObject();
        param.addProperty("FORCELOGIN", 1);
        param.addProperty("USERNAME", userEntity.getUserName());
        param.addProperty("PASSWORD", userEntity.getPassWord());
        param.addProperty("CLIENTTYPE", WelvorixAPIs.CLIENT_TYPE_ANDROID_PHONE);
        // Sent with an empty session key, since none exists yet; FORCELOGIN is always 1.
        JsonObject reply = parse(post(mLoginIp, CMD_LOGIN, "", param));
        LoginResult result = null;
        // A reply without PARAM is handled the same as no reply.
        if (reply != null && reply.has("PARAM")) {
            result = mGson.fromJson(reply.get("PARAM"), LoginResult.class);
        }
        if (result == null) {
            // No reply: a local result whose code LoginUtils passes through unchanged
            result = new LoginResult();
            result.setErrorCode(LoginResult.SERVER_FAILED);
            result.setValidTime(1);
            return new HttpMsg(HttpMsg.FAILURE, result);
        }
        // Only a successful code stores the session; any other server code still comes back as
        // HttpMsg SUCCESS, so callers must read the code from the LoginResult.
        if (result.getErrorCode() == LoginResult.SUCCESS) {
            keepLoginResult(result, userEntity);
        }
        return new HttpMsg(HttpMsg.SUCCESS, result);
    }

    private void keepLoginResult(LoginResult result, UserEntity userEntity) {
        // Null fields in the reply become empty values, so the key and address getters never
        // return null.
        mRegKey = result.getRegKey() == null ? "" : result.getRegKey();
        LoginResult.Uap[] uapList = result.getUapList() == null ? new LoginResult.Uap[0] : result.getUapList();
        // The two arrays are parallel: IP entry i goes with port entry i.
        mUapIPArr = new String[uapList.length];
        mUapPortArr = new int[uapList.length];
        for (int i = 0; i < uapList.length; i++) {
            mUapIPArr[i] = uapList[i].getIp();
            mUapPortArr[i] = uapList[i].getPort();
        }
        mActiveSafetyPort = result.getActiveSafetyPort();
        isS17 = result.getNetType() == NET_TYPE_S17;
        // VIDEOTIME is in hours
        videoRecordLen = result.getVideoTime() * 60;
        // A missing command list means no driver login and no video permission.
        List<String> cmdIds = result.getCmdIdList() == null ? Collections.emptyList() : result.getCmdIdList();
        isDriverLogin = cmdIds.contains(GlobalDataUtils.DRIVER_LOGIN);
        GlobalDataUtils globalData = GlobalDataUtils.getInstance();
        globalData.isHasOpenVideoPermission = cmdIds.contains(GlobalDataUtils.OPEN_VIDEO_PERMISSION);
        globalData.setVideoTime(result.getVideoTime());
        globalData.setUserId(LoginUtils.getInstance().getUserId(result, userEntity.getUserName()));
    }

    public String getRegKey() {
        return mRegKey;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes the session's values.
     */
    public String[] getUapIPArr() {
        return mUapIPArr;
    }

    public int[] getUapPortArr() {
        return mUapPortArr;
    }

    /**
     * 主动安全端口，-1 表示平台没有主动安全服务
     */
    public int getActiveSafetyPort() {
        return mActiveSafetyPort;
    }

    public boolean isS17() {
        return isS17;
    }

    /**
     * 登录成功后设置业务服务器地址：登录服务器的IP加主动安全端口
     */
    public void initServerAddress() {
        mBizAddress = getHost(mLoginIp) + ":" + mActiveSafetyPort;
    }

    /**
     * 退出登录：清除登录所得的信息
     */
    public void recycle() {
        // Resets every session field to its pre-login value; after the next login,
        // initServerAddress has to rebuild the business address.
        mLoginIp = "";
        mBizAddress = "";
        mRegKey = "";
        mUapIPArr = new String[0];
        mUapPortArr = new int[0];
        mActiveSafetyPort = -1;
        isS17 = false;
        isDriverLogin = false;
        videoRecordLen = 0;
    }

    /**
     * 车组列表，同步调用；null when the server gives no reply.
     */
    public CargroupBean getCarGroups() {
        // Runs on the calling thread and blocks for the whole HTTP exchange, so Android's main
        // thread can't call it; a null param sends an empty arg3.
        return fromJson(post(mLoginIp, CMD_CAR_GROUPS, mRegKey, null), CargroupBean.class);
    }

    /**
     * 车辆列表的一页（页号从1开始），同步调用；null when the server gives no reply.
     */
    public CarListBean getCarListbean(int pageIndex, int pageSize) {
        JsonObject param = new JsonObject();
        param.addProperty("PAGEINDEX", pageIndex);
        param.addProperty("PAGESIZE", pageSize);
        // A reply that Gson can't map to CarListBean also yields null.
        return fromJson(post(mLoginIp, CMD_CAR_LIST, mRegKey, param), CarListBean.class);
    }

    /**
     * 地址解析：reply {"result":{"formatted_address":...}}
     */
    public void getAddressByLatLng(double lat, double lng, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("lat", lat);
        param.addProperty("lng", lng);
        // Sent to the login address, as driver registration and photo upload are.
        request(mLoginIp, CMD_ADDRESS, param, listener);
    }

    /**
     * 司机注册：reply {"code":200} or {"code":n,"message":...}
     */
    public void registerDriver(int groupId, String driverName, String carLicense, String certificate,
                               List<String> imageUuids, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("groupId", groupId);
        param.addProperty("driverName", driverName);
        param.addProperty("carLicense", carLicense);
        param.addProperty("certificate", certificate);
        // The uuid list becomes a JSON array; a null list becomes JSON null.
        param.add("imageUuids", mGson.toJsonTree(imageUuids));
        request(mLoginIp, CMD_REGISTER_DRIVER, param, listener);
    }

    /**
     * 上传照片（Base64）：reply {"code":200,"result":{"imageUuid":...}}
     */
    public void uploadPic(String imageBase64, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("image", imageBase64);
        request(mLoginIp, CMD_UPLOAD_PIC, param, listener);
    }

    /**
     * 报警（证据）列表，时间倒序：reply {"result":[...]}
     *
     * @param handleStatus 0 未处理，2 所有
     * @param offset       跳过的条数
     * @param alarmType    报警类型，-1 所有
     */
    public void searchSafetyAlarmList(String keyWord, int handleStatus, String startTime, String endTime,
                                      int offset, int pageSize, int alarmType, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("keyWord", keyWord);
        param.addProperty("handleStatus", handleStatus);
        param.addProperty("startTime", startTime);
        param.addProperty("endTime", endTime);
        param.addProperty("offset", offset);
        param.addProperty("pageSize", pageSize);
        param.addProperty("alarmType", alarmType);
        // offset counts skipped rows, so offset 40 with pageSize 20 asks for rows 41 to 60.
        request(mBizAddress, CMD_ALARM_LIST, param, listener);
    }

    /**
     * 处理报警：reply {"code":200} or {"code":n,"message":...}
     *
     * @param handleTime 处理时间，秒
     * @param handleType HandleType 的值
     */
    public void handAlarmMsg(String uuid, String vehicleId, int userId, long handleTime, int handleType,
                             OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("uuid", uuid);
        param.addProperty("vehicleId", vehicleId);
        param.addProperty("userId", userId);
        param.addProperty("handleTime", handleTime);
        param.addProperty("handleType", handleType);
        request(mBizAddress, CMD_ALARM_HANDLE, param, listener);
    }

    /**
     * 证据详情：reply {"result":{...}}, an empty result for an unknown uuid
     */
    public void searchActiveSafetyDetail(String uuid, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("uuid", uuid);
        request(mBizAddress, CMD_ALARM_DETAIL, param, listener);
    }

    /**
     * 时间段内的GPS点（yyyy-MM-dd HH:mm:ss）：reply {"result":[{"gpstime","lat","lng",...}]}
     */
    public void searchGpsDetail(String vehicleId, String startTime, String endTime, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("vehicleId", vehicleId);
        param.addProperty("startTime", startTime);
        param.addProperty("endTime", endTime);
        request(mBizAddress, CMD_GPS_DETAIL, param, listener);
    }

    /**
     * 一个月中有GPS的日期：reply {"PARAM":{"DAY":位图，bit i 为第 i+1 天}}
     */
    public void searchCalandarByGps(String address, int vehicleId, int year, int month, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("VEHICLEID", vehicleId);
        param.addProperty("YEAR", year);
        param.addProperty("MONTH", month);
        request(address, CMD_GPS_CALENDAR, param, listener);
    }

    /**
     * 司机签到签退记录（时间为秒）：reply {"PARAM":{"INFO":[{"DRIVERNAME","TIME","STATUS"}]}}
     */
    public void searchDriveSignMsg(String address, int vehicleId, long beginTime, long endTime,
                                   OnHttpListener listener) {
        request(address, CMD_DRIVE_SIGN, timeParam(vehicleId, beginTime, endTime), listener);
    }

    /**
     * 历史轨迹（时间为秒）：the listener gets HttpMsg(SUCCESS, List of GpsInfo)
     */
    public void searchHistoryTrack(String address, int vehicleId, long beginTime, long endTime,
                                   OnHttpListener listener) {
        JsonObject param = timeParam(vehicleId, beginTime, endTime);
        // Posts directly instead of through request, so the reply can be turned into GpsInfo
        // objects on the worker thread.
        mExecutor.execute(() -> {
            JsonObject reply = parse(post(address, CMD_HISTORY_TRACK, mRegKey, param));
            JsonObject result = reply == null || !reply.has("PARAM") ? null : reply.getAsJsonObject("PARAM");
            // No reply, a reply without PARAM and a nonzero ERRORCODE all give the same FAILURE
            // message.
            if (result == null || result.get("ERRORCODE").getAsInt() != 0) {
                listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, "history track not available"));
                return;
            }
            List<GpsInfo> gpsInfos = new ArrayList<>();
            // A point that fails to parse ends the loop, and the points read before it are still
            // delivered as SUCCESS.
            try {
                for (JsonElement element : result.getAsJsonArray("GPSINFOS")) {
                    GpsInfo gpsInfo = new GpsInfo();
                    // Each Gson element is turned back into text and reparsed as an org.json
                    // object because filljsonGps takes that type.
                    gpsInfo.filljsonGps(new JSONObject(element.toString()));
                    gpsInfos.add(gpsInfo);
                }
            } catch (JSONException e) {
                LogManager.e(TAG, "searchHistoryTrack " + e.getMessage());
            }
            listener.onHttpResult(new HttpMsg(HttpMsg.SUCCESS, gpsInfos));
        });
    }

    /**
     * S17 录像日历：reply {"RESPONSE":{"calenders":["yyyyMMdd",...]}}
     */
    public void searchAllCalendar(String address, String deviceName, int deviceType, int channelBits,
                                  int recordType, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("DEVICENAME", deviceName);
        param.addProperty("DEVICETYPE", deviceType);
        param.addProperty("CHANNEL", channelBits);
        param.addProperty("RECORDTYPE", recordType);
        request(address, CMD_ALL_CALENDAR, param, listener);
    }

    /**
     * S17 一天的录像段（yyyyMMddHHmmss）：reply {"RESPONSE":{"startTimes":[...],"endTimes":[...]}}
     */
    public void searchDayVideo(String address, String deviceName, int deviceType, String beginTime, String endTime,
                               int channelBits, int recordType, OnHttpListener listener) {
        JsonObject param = new JsonObject();
        param.addProperty("DEVICENAME", deviceName);
        param.addProperty("DEVICETYPE", deviceType);
        param.addProperty("BEGINTIME", beginTime);
        param.addProperty("ENDTIME", endTime);
        param.addProperty("CHANNEL", channelBits);
        param.addProperty("RECORDTYPE", recordType);
        request(address, CMD_DAY_VIDEO, param, listener);
    }

    /**
     * Parameter shape shared by the drive-sign and history-track queries.
     */
    private JsonObject timeParam(int vehicleId, long beginTime, long endTime) {
        JsonObject param = new JsonObject();
        param.addProperty("VEHICLEID", vehicleId);
        param.addProperty("BEGINTIME", beginTime);
        param.addProperty("ENDTIME", endTime);
        return param;
    }

    private void request(String address, int command, JsonObject param, OnHttpListener listener) {
        mExecutor.execute(() -> {
            // mRegKey is read when the task runs, not when it was queued, so a logout in between
            // sends an empty key.
            String reply = post(address, command, mRegKey, param);
            // A null post result covers every failure: HTTP error, empty return value, bad Base64
            // or gzip, or an I/O exception. The JSON text itself isn't checked here.
            listener.onHttpResult(reply == null
                    ? new HttpMsg(HttpMsg.FAILURE, "no reply from " + address)
                    : new HttpMsg(HttpMsg.SUCCESS, reply));
        });
    }

    /**
     * 发送一次Get请求
     *
     * @return the reply JSON, or null when the server can't be reached or gives no return value
     */
    private String post(String address, int command, String regKey, JsonObject param) {
        // With no parameters, arg3 is empty; otherwise the JSON is UTF-8 encoded and
        // Base64-encoded without line breaks.
        String arg3 = param == null ? "" : Base64.encodeToString(
                param.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // mSoapObject builds the SOAP body from the four arguments, and the body is sent as UTF-8
        // bytes.
        byte[] content = mSoapObject.soapObject(command, mDataSeq.incrementAndGet(), regKey, arg3)
                .getBytes(StandardCharsets.UTF_8);
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL("http://" + address + "/ServicePort").openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream os = con.getOutputStream()) {
                os.write(content);
            }
            // Any status other than 200 is logged and yields null; the error body is never read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogManager.e(TAG, "command " + command + ": HTTP " + con.getResponseCode());
                return null;
            }
            String soap;
            try (InputStream is = con.getInputStream()) {
                soap = new String(readAll(is), StandardCharsets.UTF_8);
            }
            // An empty extracted return value counts as no reply.
            String ret = mSoapObject.getReturn(soap);
            if (ret.isEmpty()) {
                return null;
            }
            // Bad Base64 throws IllegalArgumentException and bad gzip an IOException; both are
            // caught below and turn into null.
            try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(ret, Base64.NO_WRAP)))) {
                // Every single quote is removed from the decoded text before it is returned.
                return new String(readAll(gzip), StandardCharsets.UTF_8).replace("'", "");
            }
        } catch (IOException | IllegalArgumentException e) {
            LogManager.e(TAG, "command " + command + " to " + address + ": " + e);
            return null;
        } finally {
            // The connection is closed on every path, including the early returns.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads until end of stream, 4 KB at a time, holding the whole body in memory.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static JsonObject parse(String json) {
        try {
            // Catching IllegalStateException also turns replies that are valid JSON but not an
            // object, such as an array, into null.
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            LogManager.e(TAG, "bad reply " + e.getMessage());
            return null;
        }
    }

    private <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : mGson.fromJson(json, type);
        } catch (JsonParseException e) {
            LogManager.e(TAG, "bad reply " + e.getMessage());
            return null;
        }
    }

    private static String getHost(String address) {
        int colon = address.lastIndexOf(':');
        return colon < 0 ? address : address.substring(0, colon);
    }
}
