/*
 * Wraps one device session around the native RMNetSDK JSON command call, turning each public
 * method into one command with a KEY naming the operation and a PARAM map, serialized with Gson. A
 * login method (loginDevice, or loginServer with an optional HTTP load-balance lookup first)
 * stores the native device handle in mDeviceHandle. Every other command checks that handle first
 * and returns a fixed not-logged-in code when it is 0. Many commands use a SENDTODEVICE envelope:
 * the outer JSON names the operation and a timeout, and a second MODULE/OPERATION/PARAMETER JSON
 * is copied into the reply buffer before the call. Export, import, backup and upgrade tasks are
 * identified by SSRC numbers kept in counter fields, so their progress and stop calls must follow
 * the start call on the same instance. File-transfer style commands store a second handle in
 * mSendFileToDevHandle, which the progress and stop calls send as HCOM, and logoutDevice clears
 * only the device handle.
 */
package com.symetia.netdevice;

import android.util.Log;

import com.google.gson.Gson;
import com.symetia.common.STEnumType;
import com.symetia.common.STLogUtils;
import com.symetia.common.STQueryStatusType;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.devtype.STAHDOprType;
import com.symetia.netdevice.devtype.STExternDevType;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netdevice.devtype.STNetCtrlCmdType;
import com.symetia.netdevice.devtype.STNetDevBackupType;
import com.symetia.netdevice.devtype.STNetDevDiskType;
import com.symetia.netdevice.devtype.STNetDevExportFileType;
import com.symetia.netdevice.devtype.STNetDevFormatType;
import com.symetia.netdevice.devtype.STNetDevHWCtrlType;
import com.symetia.netdevice.devtype.STNetDevImportFileType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netdevice.devtype.STNetDevSMSType;
import com.symetia.netdevice.devtype.STNetDevSendFileType;
import com.symetia.netdevice.devtype.STNetDevUpgradeFileType;
import com.symetia.netdevice.devtype.STNetRecordVideoType;
import com.symetia.netdevice.devtype.STRemoteParamFileType;
import com.symetia.netdevice.devtype.STRmoteUpgradeType;
import com.symetia.netdevice.devtype.STStorageType;
import com.symetia.netdevice.utils.HttpUtils;
import com.symetia.rmmiddleware.RMNetSDK;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements STNetDeviceCallback only with an empty handler, because the callback actually
 * registered with RMNetSDK is whichever object the caller passes to a login method. All session
 * state lives in plain instance fields: the device handle, the transfer handle, the device info
 * and the SSRC counters. Nothing guards them with locks, so one instance is meant for one device
 * session driven from one place. Two instances never share counters, so SSRC values can repeat
 * across instances talking to different devices.
 */
public class STNetDevice implements STNetDeviceCallback {

    private final static String TAG = "SDK-STNetDevice";
    /**
     * Reply buffer size for almost every command: 1024 * 8 = 8192 bytes. The same figure also caps
     * the inner JSON body that SENDTODEVICE requests copy into the buffer before the call, so an
     * inner body longer than 8192 bytes is not copied.
     */
    private final static int RESPONSE_LENGTH = 1024 * 8;

    /**
     * Larger reply buffer, 1024 * 80 = 81920 bytes. Only the two GETCONFIG reads use it,
     * getMDVRParam and getDevParamInfo; every other command allocates the 8192-byte buffer.
     */
    private final static int RESPONSE_LENGTH_LARGE = 1024 * 80;

    /**
     * Each task counter starts at its own base, spaced 1000 apart, and the start request that uses
     * it as SSRC advances it by one first, so the first alarm log export sends SSRC 1001. The
     * matching progress and stop methods resend the counter's current value. That ties each of
     * them to the most recent start of its kind, and calling one before any start sends the bare
     * base value, such as 1000 here.
     */
    private int alarmLogTaskID = 1000; // 报警日志
    private int userLogTaskID = 2000; // 用户日志
    private int exportConfigTaskID = 3000; // 配置导出
    /**
     * Shared by importFile and removeDriverCheckFile, which both advance it, and read by
     * getImportFileProcess and stopTask(STNetDevImportFileType). Whichever of the two start
     * methods ran last owns the SSRC that polling and stopping will send.
     */
    private int importConfigTaskID = 4000; // 配置导入
    private int blackBoxTaskID = 5000; // 黑匣子导出
    private int dialLogTaskID = 6000; // 拨号日志
    private int exportImageTaskID = 7000; // 图片导出
    /**
     * Shared by both backupRecordFile overloads, which both advance it, and read by
     * getBackupRecordFileProcess and stopTask(STNetDevBackupType). A backup started through either
     * overload replaces the SSRC the other left for polling.
     */
    private int exportRecordTaskID = 8000; // 音视频导出
    private int exportMetalDataTaskID = 9000; // 金属数据
    /**
     * Used only by the one-argument upgradeFile, which advances it, and the one-argument
     * getUpgradeProcess, which reads it. The two-argument upgrade and P2 upgrade forms build their
     * SSRC from the type value instead and never touch this counter.
     */
    private int upgradeTaskID = 10000; // 设备升级
    private int upgradeIPCTaskID = 11000; // IPC升级
    private int exportPrintBackupFileTaskID = 12000; // 打印备份文件
    /**
     * Advanced for both GDSCONFIG_FILE and HWTABLE_FILE exports, and read for both in
     * getExportFileProcess. The two kinds therefore share one sequence of SSRC numbers and one
     * current value.
     */
    private int exportGDSConfigFileTaskID = 13000; // GDS配置
    private int exportEFenceFileTaskID = 14000; // 电子栅栏导出
    private int exportEvidenceTaskID = 15000; // 电子取证导出
    private int exportPassengerFlowTaskID = 16000; // 客流统计导出
    private int exportPassengerFlowMDVRTaskID = 17000; // mdvr客流统计导出
    private int exportP2ParamTaskID = 18000; // P2模块配置
    private int exportGPSSourceTaskID = 19000; // GPS来源导出
    private int exportFTPTaskID = 20000; // FTP实况导出
    private int exportCameraConfigTaskID = 21000; // Camera配置
    private int exportEvidenceDataTaskID = 22000; // 取证数据导出
    /**
     * 设备句柄
     */
    private long mDeviceHandle;

    /**
     * 设备信息
     */
    private STNetDeviceInfo mDeviceInfo;

    /**
     * 传输文件至设备句柄
     */
    private long mSendFileToDevHandle;

    /**
     * 是否打开回放
     */
    private boolean isOpenPlayBack;

    /**
     * 设备登录及登出处理
     */
    public STResponseData loginDevice(STNetDeviceInfo info, STNetDeviceCallback callback) {

        // Stored before the login result is known, so mDeviceInfo holds this info even when login
        // fails. Later calls read fields from it: netSnapShot reads deviceIP, sendSMSToDevice
        // reads deviceID, and getDevInfoEX writes name, channel count and sub-type back into it.
        mDeviceInfo = info;

        // Every command in this class uses the same two-level layout: paramMap carries KEY and
        // PARAM, and deviceMap is the PARAM object with the handle and the command fields. Gson
        // turns both into one JSON object whose key order follows HashMap iteration and is not
        // fixed.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // DEVTYPE defaults to 1, and only the MDVR branch keeps that value. N9M and MVSP choose 0
        // when no proxy is usable, and 3 or 18 when one is. Any other link type also gets 0.
        int deviceType = 1;

        if (info.linkType == STLinkType.LINK_N9M) {
            // A proxy address that is null or at most one character long counts as absent. An
            // empty string or a single placeholder character therefore logs in directly with
            // DEVTYPE 0 and sends no TRANSIP, TRANSPORT or LOGINOBJECT.
            if (info.proxyServerIP == null || info.proxyServerIP.length() <= 1) {
                deviceType = 0;
            } else {

                deviceType = 3;
                deviceMap.put("TRANSIP", info.proxyServerIP);
                deviceMap.put("TRANSPORT", info.proxyServerPort);
                deviceMap.put("LOGINOBJECT", info.loginObject);
            }
        } else if (info.linkType == STLinkType.LINK_MVSP) {
            if (info.proxyServerIP == null || info.proxyServerIP.length() <= 1) {
                deviceType = 0;
            } else {

                deviceType = 18;
                deviceMap.put("TRANSIP", info.proxyServerIP);
                deviceMap.put("TRANSPORT", info.proxyServerPort);
                deviceMap.put("CARNAME", info.deviceName);
                deviceMap.put("PLATECOLORID", info.plateColorID);
                deviceMap.put("DEVICETYPE", 0);
            }
        } else if (info.linkType == STLinkType.LINK_MDVR) {
            // MDVR sends TRANSIP and TRANSPORT without checking the proxy address, unlike the N9M
            // and MVSP branches, which test it first.
            deviceMap.put("TRANSIP", info.proxyServerIP);
            deviceMap.put("TRANSPORT", info.proxyServerPort);
        } else {
            deviceType = 0;
        }
        deviceMap.put("DEVTYPE", deviceType);
        deviceMap.put("DEVIP", info.deviceIP);
        deviceMap.put("DEVPORT", info.deviceMediaPort);
        deviceMap.put("USERNAME", info.username);
        deviceMap.put("PASSWORD", info.password);
        deviceMap.put("LOGINTYPE", info.loginType);
        // The MD5 choice goes out as the number 1 or 0 rather than a JSON boolean. The same 1/0
        // form is used for every flag in this class, for example PROXY, BRECORD, LOCK and AU.
        deviceMap.put("MD5NORMAL", info.useMd5Normal ? 1 : 0);

        paramMap.put("KEY", "LOGIN");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        // These four values follow the pattern used by every native call in this class: a handle
        // slot, a reply buffer, that buffer's capacity, and a length slot. Before the call the
        // callback given to login is registered, and it is not removed again if login fails. After
        // the call, the value held in pulHandle is what becomes the device handle.
        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        // 注册设备回调
        RMNetSDK.registerDevMsgCallback(callback);

        // 登录设备
        long loginResult = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle,
                pcResOut, plResBufLen, pulResLen);
        // The handle is stored only when the result is 0, so a failed login leaves any earlier
        // handle in place. realLoginServer behaves differently and stores the handle on every
        // result.
        if (0 == loginResult) {
            mDeviceHandle = pulHandle;
        }

        STLogUtils.d(TAG, "loginDevice return = " + loginResult
                + " DevHandle = " + pulHandle);

        // composeResStr pairs the numeric result with the reply buffer and its capacity,
        // plResBufLen, not with the reply length in pulResLen. Every method that returns
        // STResponseData in this class follows this same pattern.
        return STResponseData.composeResStr(loginResult, pcResOut, plResBufLen);
    }

    /**
     * Builds the LOGIN command for server-side links and is reached only through loginServer,
     * either directly or after loadBalance has replaced the proxy address. Compared with
     * loginDevice it also sends PROXY and PLAYDEVID, omits LOGINTYPE, and keeps the returned
     * handle whatever the result.
     */
    private STResponseData realLoginServer(STNetDeviceInfo info, STNetDeviceCallback callback) {

        mDeviceInfo = info;

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // DEVTYPE starts at 0. N9M with a proxy gives 3, 808 with a proxy gives 2, MVSP always
        // gives 18 and 1078 always gives 11. Any other link type, or N9M and 808 without a usable
        // proxy, keeps 0.
        int deviceType = 0;

        if (info.linkType == STLinkType.LINK_808
                || info.linkType == STLinkType.LINK_1078) {
            // For 808 and 1078 links the caller's deviceIP is overwritten. The plate colour is
            // padded to two digits, so deviceName "A123", plateColorID 2 and simCardNum "12345"
            // give "A12302+012345". A colour above 99 keeps all its digits. The new value stays in
            // the caller's info object after this method returns.
            DecimalFormat decimalFormat = new DecimalFormat("00");
            String plate_color = decimalFormat.format(info.plateColorID);
            info.deviceIP = info.deviceName + plate_color + "+0"
                    + info.simCardNum;
            STLogUtils.d(TAG, "deviceIP = " + info.deviceIP);
        }

        if ( info.linkType == STLinkType.LINK_N9M
                || info.linkType == STLinkType.LINK_808 ) {

            // Same absent-proxy rule as loginDevice: a null address, or one of at most one
            // character, means no TRANS fields and DEVTYPE 0 for both N9M and 808.
            if (info.proxyServerIP == null || info.proxyServerIP.length() <= 1) {
                deviceType = 0;
            } else {
                deviceMap.put("TRANSIP", info.proxyServerIP);
                deviceMap.put("TRANSPORT", info.proxyServerPort);
                if (info.linkType == STLinkType.LINK_N9M) {
                    deviceType = 3;
                } else {
                    deviceType = 2;
                }
            }
        } else if (info.linkType == STLinkType.LINK_MVSP) {

            // MVSP and 1078 both send TRANSIP and TRANSPORT without checking whether a proxy
            // address was given, and they set DEVTYPE to 18 and 11 regardless of the proxy.
            deviceType = 18;
            deviceMap.put("TRANSIP", info.proxyServerIP);
            deviceMap.put("TRANSPORT", info.proxyServerPort);
            // CARNAME goes out as a fixed 64-byte array: the GBK bytes, a zero terminator, then
            // zero padding, because allocate returns a zero-filled buffer. Gson writes the array
            // as a JSON array of 64 numbers. A name whose GBK form takes 64 bytes or more makes
            // put throw BufferOverflowException, and login is not attempted.
            ByteBuffer byteBuffer = ByteBuffer.allocate(64);
            putGbkString(byteBuffer, info.deviceName);
            deviceMap.put("CARNAME", byteBuffer.array());
            deviceMap.put("PLATECOLORID", info.plateColorID);
            deviceMap.put("DEVICETYPE", 0);

        } else if (info.linkType == STLinkType.LINK_1078) {

            deviceType = 11;
            deviceMap.put("TRANSIP", info.proxyServerIP);
            deviceMap.put("TRANSPORT", info.proxyServerPort);
            ByteBuffer byteBuffer = ByteBuffer.allocate(64);
            putGbkString(byteBuffer, info.deviceName);
            deviceMap.put("CARNAME", byteBuffer.array());
            deviceMap.put("PLATECOLORID", info.plateColorID);
        }
        deviceMap.put("DEVTYPE", deviceType);
        if (info.linkType == STLinkType.LINK_808){
            // Only the 808 link sends DEVIP as a 126-byte GBK array, zero-padded like CARNAME. The
            // composite id built above must therefore fit in 125 bytes plus its terminator, or put
            // throws BufferOverflowException before any command is sent.
            ByteBuffer byteBuffer = ByteBuffer.allocate(126);
            putGbkString(byteBuffer, info.deviceIP);
            deviceMap.put("DEVIP", byteBuffer.array());
        }else {
            deviceMap.put("DEVIP", info.deviceIP);
        }
        // bProxy is sent as 1 or 0 under PROXY, a field that loginDevice does not send.
        deviceMap.put("PROXY", info.bProxy?1:0);
        deviceMap.put("DEVPORT", info.deviceMediaPort);
        deviceMap.put("USERNAME", info.username);
        deviceMap.put("PASSWORD", info.password);
        deviceMap.put("PLAYDEVID", info.playDevID);
        deviceMap.put("MD5NORMAL", info.useMd5Normal ? 1 : 0);

        paramMap.put("KEY", "LOGIN");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        // Same registration as loginDevice, and like there it stays in place when this login
        // fails, until logoutDevice unregisters it.
        RMNetSDK.registerDevMsgCallback(callback);

        long loginResult = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle,
                pcResOut, plResBufLen, pulResLen);

        // Stored regardless of loginResult. After a failed call, the zero-handle guard in the
        // other methods therefore depends on whatever value pulHandle holds.
        mDeviceHandle = pulHandle;

        return STResponseData.composeResStr(loginResult, pcResOut, plResBufLen);
    }

    /**
     * With isLoadBalance set, the proxy to use is first asked from an HTTP service through
     * loadBalance; otherwise the configured proxy is used as it is. Both paths end in
     * realLoginServer.
     */
    public STResponseData loginServer(STNetDeviceInfo info,
            STNetDeviceCallback callback) {
        if (info.isLoadBalance) {
            return loadBalance(info, callback);
        }
        return realLoginServer(info, callback);
    }

    /**
     * Asks the configured proxy host for the proxy to use, rewrites info.proxyServerIP and
     * info.proxyServerPort when the reply supplies both, and then logs in through realLoginServer.
     * The rewrite changes the caller's info object.
     */
    private STResponseData loadBalance(STNetDeviceInfo info,
            STNetDeviceCallback callback) {
        // The query is sent to the configured proxy host and port. devId is the caller's deviceIP
        // concatenated into the URL as is, and protocolType and service are fixed values.
        String serverAddress = "http://" + info.proxyServerIP + ":"
                + info.proxyServerPort;
        String url = serverAddress + "/api/v1/loadBalance?";
        String parameters = "devId=" + info.deviceIP
                + "&protocolType=JT1078&service=media";
        HttpUtils httpUtils = new HttpUtils(url + parameters);
        // send returns the reply body as a string. Parsing that body is the only failure that ends
        // this method without attempting a login.
        String results = httpUtils.send();
        try {
            JSONObject jsonObject = new JSONObject(results);
            // Only a reply with code 200 and a data object holding both ip and gtPort changes the
            // proxy. Any other well-formed reply, for example code 500, keeps the configured proxy
            // and still goes on to log in with it.
            if (jsonObject.has("code") && 200 == jsonObject.getInt("code")) {
                if (jsonObject.has("data")) {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    if (jsonObject2.has("ip") && jsonObject2.has("gtPort")) {
                        info.proxyServerIP = jsonObject2.getString("ip");
                        info.proxyServerPort = jsonObject2.getInt("gtPort");
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or an ip or gtPort value of the wrong type, ends here with result -1
            // and no login attempt. The HTTP connection is closed on both this path and the
            // success path.
            Log.d("loadBalance", e.getLocalizedMessage());
            httpUtils.disconnect();
            return new STResponseData(-1, "get balance server info failed!");
        }
        httpUtils.disconnect();
        return realLoginServer(info, callback);
    }


    /**
     * Returns 1 without sending anything when no handle is held. Otherwise it sends LOGOUT, then
     * unregisters the given callback and clears the handle whatever the native result, so a failed
     * logout still leaves this object logged out. The returned value is the native result cast to
     * int.
     */
    public int logoutDevice(STNetDeviceCallback callback) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);

        paramMap.put("KEY", "LOGOUT");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long logoutResult = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle,
                pcResOut, plResBufLen, pulResLen);

        STLogUtils.i(TAG, "return = " + logoutResult);

        RMNetSDK.unregisterDevMsgCallback(callback);

        // Clearing the handle makes every other command return its not-logged-in code until the
        // next login. mSendFileToDevHandle and the task counters are not reset.
        mDeviceHandle = 0;

        STLogUtils.d(TAG, "logoutDevice return = 0");
        return (int) logoutResult;
    }

    /**
     * 设备信息
     */
    public STResponseData getDevInfoEX() {

        // Every command starts with this guard. Methods that return STResponseData answer code 1
        // with an empty reply, and methods that return int answer 1 (setUploadStateInfo and
        // remoteControlButton use -1, setGeneralDevCtrl uses 6) when no handle is held.
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);

        paramMap.put("KEY", "GETDEVINFOEX");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        // The whole 8192-byte buffer becomes the string, trailing zero bytes included, decoded
        // with the platform default charset.
        String resStr = new String(pcResOut);

        try {
            // Reads DEVNAME, CHANNEL and STYPE from the RESPONSE object into mDeviceInfo, so
            // mDeviceInfo must have been set by a login or by setmDeviceInfo. A missing key or an
            // unparsable reply throws JSONException, which is printed. The fields from the failing
            // one onward then stay unchanged, and the response is still returned.
            JSONObject jsonObject = new JSONObject(resStr).getJSONObject("RESPONSE");
            STLogUtils.i(TAG, "getDevInfoEX resp = " + jsonObject);
            mDeviceInfo.setDeviceName(jsonObject.getString("DEVNAME"));
            mDeviceInfo.setChannelCounts(jsonObject.getInt("CHANNEL"));
            mDeviceInfo.setDeviceSubType(jsonObject.getInt("STYPE"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 设置视频参数
     */
    public int setVideoParam(int channel, int[] bright, int[] chroma,
            int[] contrast, int[] saturation) {

        // Same handle guard as the other int methods. A non-zero return is either this 1 or the
        // native result cast to int.
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SETVIDEOPARAM");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("CHANNEL", channel);
        // The four arrays are serialized by Gson as JSON arrays of numbers. Their lengths are
        // neither checked against each other nor against the channel.
        deviceMap.put("BRIGHT", bright);
        deviceMap.put("CHORMA", chroma);
        deviceMap.put("CONTRAST", contrast);
        deviceMap.put("SATURA", saturation);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "setVideoParam return = " + result + "pulRet = "
                + pulHandle);

        return (int) result;
    }


    /**
     * Passes the caller's JSON string straight to the native call. No KEY, PARAM or HDEV is added,
     * so any of these the command needs must already be in the caller's string. The handle check
     * still gates the call.
     */
    public int setDevParam(String jsonString) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "setDevParam return = " + result + "pulRet = "
                + pulHandle);

        return (int) result;
    }

    /**
     * 获取设备配置参数
     *
     * @param type 参数类型
     *
     * @return
     */
    public STResponseData getMDVRParam(STEnumType.STNetDevParamType type) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        // PARAMTYPE is the enum's numeric value. The reply uses the 81920-byte buffer instead of
        // the usual 8192 bytes.
        deviceMap.put("PARAMTYPE", type.getValue());

        paramMap.put("KEY", "GETCONFIG");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH_LARGE];
        Long plResBufLen = new Long(RESPONSE_LENGTH_LARGE);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);

    }

    // 实时抓拍
    public STResponseData netSnapShot(int channel, String filePath) {

        STLogUtils.d(TAG, "netSnapShot channel = " + channel + "filePath = "
                + filePath);
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // REMOTEPIC asks for a snapshot of one channel, passing the local filePath and the device
        // IP from mDeviceInfo. The log line above runs before the handle check, so it is written
        // even when no handle is held.
        paramMap.put("KEY", "REMOTEPIC");
        deviceMap.put("HDEV", mDeviceHandle);
        // deviceIP is the value after login. For 808 and 1078 links, realLoginServer has replaced
        // it with the composite plate, colour and SIM string.
        deviceMap.put("DEVIP", mDeviceInfo.deviceIP);
        deviceMap.put("CHANNEL", channel);
        deviceMap.put("FILENAME", filePath);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "netSnapShot return = " + result + "pulRet = "
                + pulHandle);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Sends INTELLIGENTCONTROL with fixed CMD 1 and ACT 2 for one channel and file path. When the
     * length slot is set, it is reported as the code. The log lines reuse the netSnapShot wording.
     */
    public STResponseData getRemoteFace(int channel, String filePath) {

        STLogUtils.d(TAG, "netSnapShot channel = " + channel + "filePath = "
                + filePath);
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "INTELLIGENTCONTROL");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("CHANNEL", channel);
        deviceMap.put("FILENAME", filePath);
        deviceMap.put("CMD", 0x01);
        deviceMap.put("ACT", 0x02);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "netSnapShot return = " + result + "errorcode = "
                + pulResLen);

        // A non-zero pulResLen is returned as the result code. Otherwise the native result is
        // negated, so a failing result 5 comes back as -5 and success stays 0. This sign rule
        // differs from the not-logged-in path, which returns a positive 1.
        if (pulResLen != 0) {
            return STResponseData.composeResStr(pulResLen, pcResOut,
                plResBufLen);

        }
        return STResponseData.composeResStr(-result, pcResOut, plResBufLen);
    }

    /**
     * 将信息上传给设备
     *
     * @param driverName:
     *            司机姓名
     * @param driverId:
     *            司机ID
     * @param mSnapFileInfos:
     *            抓拍信息
     */
    public int deriverInfoRegist(String driverName, String driverId,
            SnapFileInfo[] mSnapFileInfos) {
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "DRIVERINFOREGISTER");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("DNAME", driverName);
        deviceMap.put("DID", driverId);
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Each SnapFileInfo becomes a {PICTIME, PICUUID} map in the list. A null array throws
        // NullPointerException in this loop, and an empty one sends an empty list.
        for (SnapFileInfo info : mSnapFileInfos) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PICTIME", info.picTime);
            map.put("PICUUID", info.picUuid);
            list.add(map);
        }
        Gson gson = new Gson();
        // FILELIST is stored as an already-serialized JSON string. The outer toJson therefore
        // escapes it, and the command carries a string rather than a nested array.
        deviceMap.put("FILELIST", gson.toJson(list));
        paramMap.put("PARAM", deviceMap);

        String jsonString = gson.toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "deriverInfoRegist return = " + result + "pulRet = "
                + pulHandle);
        // Success returns the length slot value instead of 0, and failure returns the negated
        // result, so result 3 gives -3. The not-logged-in path returns a positive 1, which can be
        // told apart from a failure only by its sign.
        if (result == 0) {
            return pulResLen.intValue();
        }
        return (int) result * -1;
    }

    /**
     * Turns twelve upload flags on or off together with one SENDTODEVICE request to module EVEM;
     * the other envelope requests in this class use DEVEMM or STORM. The method returns -1 rather
     * than 1 when no handle is held, and otherwise the native result.
     */
    public int setUploadStateInfo(final boolean isUpload) {

        STLogUtils.d(TAG, "setUploadGPSInfo isUpload = " + isUpload);

        if (0 == mDeviceHandle) {
            return -1;
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // SENDTODEVICE requests are sent in two parts. This outer command carries the handle, the
        // operation name as KEYNAME and a TIMEOUT of 5 * 1000 = 5000. The operation's own JSON,
        // built next, travels inside the reply buffer.
        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "SETUPLOADINFOMASK");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "EVEM");
        deviceCtrlMap.put("OPERATION", "SETUPLOADINFOMASK");
        // SESSION is an empty string in this and every other inner body that sets it;
        // sendSMSToDevice sets no SESSION at all.
        deviceCtrlMap.put("SESSION", "");

        // Every flag takes the same value, 1 when isUpload is true and 0 otherwise. No subset of
        // the twelve can be chosen through this method.
        if (isUpload) {
            paramDeviceCtrlMap.put("P", 1);
            paramDeviceCtrlMap.put("ACC", 1);
            paramDeviceCtrlMap.put("SOR", 1);
            paramDeviceCtrlMap.put("S", 1);
            paramDeviceCtrlMap.put("PB", 1);
            paramDeviceCtrlMap.put("OS", 1);
            paramDeviceCtrlMap.put("TH", 1);
            paramDeviceCtrlMap.put("X6", 1);
            paramDeviceCtrlMap.put("OBD", 1);
            paramDeviceCtrlMap.put("WATCH", 1);
            paramDeviceCtrlMap.put("LOCKSTA", 1);
            paramDeviceCtrlMap.put("SLALARM", 1);

        } else {
            paramDeviceCtrlMap.put("P", 0);
            paramDeviceCtrlMap.put("ACC", 0);
            paramDeviceCtrlMap.put("SOR", 0);
            paramDeviceCtrlMap.put("S", 0);
            paramDeviceCtrlMap.put("PB", 0);
            paramDeviceCtrlMap.put("OS", 0);
            paramDeviceCtrlMap.put("TH", 0);
            paramDeviceCtrlMap.put("X6", 0);
            paramDeviceCtrlMap.put("OBD", 0);
            paramDeviceCtrlMap.put("WATCH", 0);
            paramDeviceCtrlMap.put("LOCKSTA", 0);
            paramDeviceCtrlMap.put("SLALARM", 0);
        }

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        // The inner JSON is encoded with the platform default charset and copied to the start of
        // pcResOut. The same array then serves as both the request body and the reply buffer for
        // the native call.
        byte[] tempData = sendJsonString.getBytes();

        // Only a body of at most 8192 bytes is copied. A longer body is skipped without error, and
        // the command goes out with the buffer still all zero. The same check appears in every
        // envelope method below.
        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        // The native call receives the outer JSON as its command string, and pcResOut holding the
        // inner body. The method returns only the result code, so any reply written into the
        // buffer is dropped.
        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "setUploadGPSInfo return = " + result);

        return (int) result;
    }

    /**
     * Queries GETUPDATEIOSTATUS through the SENDTODEVICE envelope with an empty PARAMETER object.
     * The reply buffer comes back to the caller inside the STResponseData.
     */
    public STResponseData getIOStatus() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), new Long(0L));
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "GETUPDATEIOSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "GETUPDATEIOSTATUS");
        deviceCtrlMap.put("SESSION", "");
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Same envelope pattern as getIOStatus, using operation GETCTRLUTC with no parameters.
     */
    public STResponseData getDeviceUTCTime() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "GETCTRLUTC");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "GETCTRLUTC");
        deviceCtrlMap.put("SESSION", "");

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Queries QUERYDEVGENERALSTATUS through the envelope. The status type chooses whether a mask
     * is sent.
     */
    public STResponseData GetDevGenralStatusInfo(STQueryStatusType statusType) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "QUERYDEVGENERALSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "QUERYDEVGENERALSTATUS");

        // For ALL the QMASK key is left out entirely. Any other type sends its numeric value as
        // the mask.
        if (statusType.getValue() != STQueryStatusType.ALL.getValue()) {
            paramDeviceCtrlMap.put("QMASK", statusType.getValue());
        }
        deviceCtrlMap.put("SESSION", "");
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 获取设备版本信息
     *
     * @return STResponseData
     */
    public STResponseData getDeviceVersionInfo() {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // A direct command rather than the SENDTODEVICE envelope: only HDEV is sent, and nothing
        // is copied into the reply buffer before the call.
        paramMap.put("KEY", "GETDEVVERSIONINFO");
        deviceMap.put("HDEV", mDeviceHandle);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 获取用户权限信息
     *
     * @return STResponseData
     */
    public STResponseData getUserRight() {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // Same direct form as getDeviceVersionInfo, with KEY GETUSERRIGHTINFO and only the handle.
        paramMap.put("KEY", "GETUSERRIGHTINFO");
        deviceMap.put("HDEV", mDeviceHandle);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Envelope query GETVERSINFOBYSW with no parameters. It has the same shape and 5000 timeout as
     * getIOStatus.
     */
    public STResponseData getUpgradeFileSwInfo() {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "GETVERSINFOBYSW");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "GETVERSINFOBYSW");
        deviceCtrlMap.put("SESSION", "");
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Sends SETDEFAULT with only the handle and returns the raw native result. Whatever reply
     * lands in the buffer is discarded.
     */
    public int requestSetDefault() {
        if (0 == mDeviceHandle) {
            return 1;
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SETDEFAULT");
        deviceMap.put("HDEV", mDeviceHandle);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return (int) result;
    }

    /**
     * 获取设备磁盘信息
     *
     * @return STResponseData
     */
    public STResponseData getDiskInfo() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // Reads storage information with the direct GETSTORAGEINFO command. The reply is returned
        // whole in the STResponseData.
        paramMap.put("KEY", "GETSTORAGEINFO");
        deviceMap.put("HDEV", mDeviceHandle);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 请求获取设备状态信息
     *
     * @return STResponseData
     */
    public STResponseData requestStatusData() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "GETRUNINFO");
        deviceMap.put("HDEV", mDeviceHandle);
        // GETRUNINFO is shared by three methods that differ only in TYPE: 1 here, 0 in
        // requestFaultReportData and 2 in requestFaultReportDataHistory. Apart from that value,
        // the three requests are identical.
        deviceMap.put("TYPE", 1);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 请求获取设备最新故障状态
     *
     * @return STResponseData
     */
    public STResponseData requestFaultReportData() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "GETRUNINFO");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", 0);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 请求获取设备历史故障
     */
    public STResponseData requestFaultReportDataHistory() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "GETRUNINFO");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", 2);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Sends DEVVERIFY through the envelope with the caller's VRST and VRET strings inside
     * PARAMETER. They are passed as given, with no format or order check.
     */
    public STResponseData getYunweiCheckInfoWithStartTime( String vrst,  String vret) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "DEVVERIFY");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "DEVVERIFY");
        deviceCtrlMap.put("SESSION", "");
        paramDeviceCtrlMap.put("VRST", vrst);
        paramDeviceCtrlMap.put("VRET", vret);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Reads the table through the envelope operation GETHWCONFIGTABLE. controlHWConfigTableInfo
     * below sends the matching CTRLHWCONFIGTABLE operation.
     */
    public STResponseData getHWConfigTableInfo() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "GETHWCONFIGTABLE");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "GETHWCONFIGTABLE");
        deviceCtrlMap.put("SESSION", "");

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Sends CTRLHWCONFIGTABLE with the command type value and a USRINFO object. That object holds
     * the admin name and the old and new passwords as plain strings inside the inner JSON.
     */
    public STResponseData controlHWConfigTableInfo(
            STNetDevHWCtrlType ctrlType, String admin, String oldPass,
            String newPass) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLHWCONFIGTABLE");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLHWCONFIGTABLE");
        deviceCtrlMap.put("SESSION", "");

        paramDeviceCtrlMap.put("CMDTYPE", ctrlType.getValue());

        // The three strings sit one level down under USRINFO, not directly in PARAMETER. CMDTYPE
        // sits beside USRINFO.
        HashMap<String, Object> userMap = new HashMap<String, Object>();
        userMap.put("ADMIN", admin);
        userMap.put("OLDPWD", oldPass);
        userMap.put("NEWPWD", newPass);
        paramDeviceCtrlMap.put("USRINFO", userMap);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        try {
            new String(pcResOut, 0, plResBufLen.intValue(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }


   /**
    * 获取指定类型指定通道的录像文件的总大小
    * @param fileType 录像文件类型如手动报警文件 定时分钟文件
    * @param type 主流  子流 主流和子流
    * @param startTime 搜索开始时间 格式为（YYYYMMDDHHMMSS）
    * @param endTime 搜索开始结束时间 格式为（YYYYMMDDHHMMSS）
    * @param channel 通道号
    * @return
    */
    public STResponseData getFileTotalSize(STEnumType.STFileDataType fileType, STEnumType.STStreamType type,
            String startTime, String endTime, long channel) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // SEARCHFILESIZE sends the stream and file enums' own values unchanged, unlike the
        // six-argument overload, which remaps stream types. The times and the long channel number
        // are passed through unchecked.
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("STARTTIME", startTime);
        deviceMap.put("ENDTIME", endTime);
        deviceMap.put("CHANNEL", channel);
        deviceMap.put("STREAMTYPE", type.getValue());
        deviceMap.put("FILETYPE", fileType.getValue());

        paramMap.put("KEY", "SEARCHFILESIZE");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long searchResult = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle,
                pcResOut, plResBufLen, pulResLen);

        STLogUtils.d(TAG, "getFileTotalSize return = " + searchResult
                + "pulRet = " + pulHandle);

        return STResponseData.composeResStr(searchResult, pcResOut, plResBufLen);
    }

    /**
     * 获取指定类型指定通道的录像文件的总大小
     * @param fileType 录像文件类型如手动报警文件 定时分钟文件
     * @param getStreamType 主流  子流 主流和子流
     * @param startTime 搜索开始时间 格式为（YYYYMMDDHHMMSS）
     * @param endTime 搜索开始结束时间 格式为（YYYYMMDDHHMMSS）
     * @param getDiskType 磁盘类型
     * @param channel 通道号
     * @return
     */
    public STResponseData getFileTotalSize(STEnumType.STFileDataType fileType, STEnumType.STStreamType getStreamType, String startTime, String endTime, STNetDevDiskType getDiskType, long channel) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }
        int streamType;

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("STARTTIME", startTime);
        deviceMap.put("ENDTIME", endTime);
        deviceMap.put("CHANNEL", channel);

        // sub = 1, main = 2, sm = 3, image = 4;
        streamType = 0x3;
        // Any stream type not matched here, such as SUBANDMAIN, keeps the default code 3 set just
        // above.
        if (getStreamType == STEnumType.STStreamType.SUB){
            streamType = 0x01;

        }else if (getStreamType == STEnumType.STStreamType.MAIN){
            streamType = 0x02;
        }else if (getStreamType == STEnumType.STStreamType.IMAGE){
            streamType = 0x04;
        }
        // RESTRAGE is the disk enum's value as is. The longer backupRecordFile overload instead
        // maps HDD to 1 and every other disk type to 2.
        deviceMap.put("RESTRAGE", getDiskType.getValue());
        deviceMap.put("FILETYPE", fileType.getValue());
        // BLACKBOX files always send STREAMTYPE 0, whatever stream was requested. Other file types
        // send the remapped stream code.
        deviceMap.put("STREAMTYPE", fileType==STEnumType.STFileDataType.BLACKBOX?0:streamType);

        paramMap.put("KEY", "SEARCHFILESIZENEW");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long searchResult = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle,
                pcResOut, plResBufLen, pulResLen);

        STLogUtils.d(TAG, "getFileTotalSize return = " + searchResult
                + "pulRet = " + pulHandle);

        return STResponseData.composeResStr(searchResult, pcResOut, plResBufLen);
    }


    /**
     *
     * @param backupType 导出备份备份文件的类型
     * @param startTime 搜索开始时间 格式为（YYYYMMDDHHMMSS）
     * @param endTime 搜索开始结束时间 格式为（YYYYMMDDHHMMSS）
     * @param channel 通道号
     * @param streamType 导出码流的类型
     * @return
     */
    public STResponseData backupRecordFile(STNetDevBackupType backupType,
            String startTime, String endTime, long channel,
            STEnumType.STStreamType streamType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        // The counter is advanced before use. getBackupRecordFileProcess and
        // stopTask(STNetDevBackupType) read this same value, so only the latest backup can be
        // polled or stopped.
        exportRecordTaskID++;

        paramDeviceCtrlMap.put("SSRC", exportRecordTaskID);
        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        paramDeviceCtrlMap.put("CMD", 0);
        paramDeviceCtrlMap.put("STORAGE", 0);

        paramDeviceCtrlMap.put("STIME", startTime);
        paramDeviceCtrlMap.put("ETIME", endTime);

        // Each backup type fixes DOWNEVENTTYPE, NEWDOWNEVENTTYPE and FORMAT. BLACKBOX sends no
        // FORMAT, and any type not listed falls into the last branch with FORMAT 0. REQUESTTYPE 0,
        // CMD 0 and STORAGE 0 above are the same for every type.
        if (backupType.getValue() == STNetDevBackupType.BLACKBOX.getValue()) {
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x1e);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x10);

        } else if (backupType.getValue() == STNetDevBackupType.RECORDFILE
                .getValue()) {
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("FORMAT", 0);

        } else if (backupType.getValue() == STNetDevBackupType.AVI.getValue()) {

            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("FORMAT", 1);
        } else if (backupType.getValue() == STNetDevBackupType.MP4.getValue()) {

            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("FORMAT", 2);
        }  else if (backupType.getValue() == STNetDevBackupType.FTP.getValue()) {

            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x1000000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("FORMAT", 1);
        } else {
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x1f);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x01);
            paramDeviceCtrlMap.put("FORMAT", 0);
        }
        paramDeviceCtrlMap.put("CHANNEL", channel);
        // RECORDTYPE is fixed at 3 in this overload; the longer overload takes it from the
        // caller's recordType.
        paramDeviceCtrlMap.put("RECORDTYPE", 0x03);

        // This overload's STREAMTYPE numbering is MAIN 0, SUB 1 and 2 for everything else. The
        // other overload uses different codes under NEWSTREAMTYPE.
        if (streamType.getValue() == STEnumType.STStreamType.MAIN.getValue()) {
            paramDeviceCtrlMap.put("STREAMTYPE", 0);
        } else if (streamType.getValue() == STEnumType.STStreamType.SUB.getValue()) {
            paramDeviceCtrlMap.put("STREAMTYPE", 1);
        } else {
            paramDeviceCtrlMap.put("STREAMTYPE", 2);
        }

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     *
     * @param backupType 备份存储卡的文件类型
     * @param startTime 搜索开始时间 格式为（YYYYMMDDHHMMSS）
     * @param endTime 搜索开始结束时间 格式为（YYYYMMDDHHMMSS）
     * @param channel 通道号
     * @param streamType 导出码流的类型导出码流的类型
     * @param diskType  磁盘类型
     * @param recordType 录像类型
     * @return
     */
    public STResponseData backupRecordFile(STNetDevBackupType backupType,
            String startTime, String endTime, long channel,
            STEnumType.STStreamType streamType, STNetDevDiskType diskType,
            STNetRecordVideoType recordType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        // This overload uses a TIMEOUT of 10 * 1000 = 10000, twice the 5000 of the shorter
        // overload.
        deviceMap.put("TIMEOUT", 10 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        // Advances the same exportRecordTaskID as the shorter overload, so a later start through
        // either one replaces the SSRC the progress and stop calls send.
        exportRecordTaskID++;

        paramDeviceCtrlMap.put("SSRC", exportRecordTaskID);
        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        paramDeviceCtrlMap.put("CMD", 0);

        paramDeviceCtrlMap.put("STORAGE", 0);

        paramDeviceCtrlMap.put("STIME", startTime);
        paramDeviceCtrlMap.put("ETIME", endTime);

        // BLACKBOX sends its own event pair and no FORMAT. Every other type shares one event pair
        // and picks FORMAT 1 for AVI, 2 for MP4 and 0 otherwise.
        if (backupType.getValue() == STNetDevBackupType.BLACKBOX.getValue()) {
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x1c1e);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x10);
        } else {
            // 0x04 << 12 evaluates to 0x4000, that is 16384.
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x04 << 12);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x06);

            if (backupType.getValue() == STNetDevBackupType.AVI.getValue()) {

                paramDeviceCtrlMap.put("FORMAT", 1);
            } else if (backupType.getValue() == STNetDevBackupType.MP4
                    .getValue()) {
                paramDeviceCtrlMap.put("FORMAT", 2);
            } else {
                paramDeviceCtrlMap.put("FORMAT", 0);
            }
        }

        // Only HDD maps to RESTRAGE 1; any other disk type sends 2.
        if (diskType.getValue() == STNetDevDiskType.HDD.getValue()) {
            paramDeviceCtrlMap.put("RESTRAGE", 0x01);
        } else {
            paramDeviceCtrlMap.put("RESTRAGE", 0x02);
        }

        paramDeviceCtrlMap.put("CHANNEL", channel);
        paramDeviceCtrlMap.put("RECORDTYPE", recordType.getValue());

        // NEWSTREAMTYPE codes are SUBANDMAIN 3, MAIN 2 and IMAGE 4. SUB, or any other type, gets
        // 1.
        if (streamType.getValue() == STEnumType.STStreamType.SUBANDMAIN.getValue()) {
            paramDeviceCtrlMap.put("NEWSTREAMTYPE", 0x03);
        } else if (streamType.getValue() == STEnumType.STStreamType.MAIN.getValue()) {
            paramDeviceCtrlMap.put("NEWSTREAMTYPE", 0x02);
        } else if (streamType.getValue() == STEnumType.STStreamType.IMAGE.getValue()) {
            paramDeviceCtrlMap.put("NEWSTREAMTYPE", 0x04);
        } else {
            paramDeviceCtrlMap.put("NEWSTREAMTYPE", 0x01);
        }

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Polls CTRLEVENTSTATUS through the envelope for the backup identified by exportRecordTaskID.
     * The type of backup is not sent, only the SSRC.
     */
    public STResponseData getBackupRecordFileProcess() {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLEVENTSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLEVENTSTATUS");
        deviceCtrlMap.put("SESSION", "");

        // Before any backup has started, this sends the initial 8000, a value no start request has
        // used.
        paramDeviceCtrlMap.put("SSRC", exportRecordTaskID);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 文件导出
     */
    public STResponseData exportFile(STNetDevExportFileType exportType,
            STNetDevExportFileType.STNetDevExportAlarmType alarmType,
            String startTime, String endTime, boolean isCompatible,
            STStorageType exportStorage) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        // Exports use a TIMEOUT of 15 * 1000 = 15000, the longest in this class; backups use 5000
        // or 10000, and all other commands 5000.
        deviceMap.put("TIMEOUT", 15 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        paramDeviceCtrlMap.put("CMD", 0);

        // STORAGE comes from the caller here, while backup, import and upgrade requests send a
        // fixed 0.
        paramDeviceCtrlMap.put("STORAGE", exportStorage.getValue());

        // 1: 导出全部，导出时间范围将被忽略，0: 根据导出时间范围导出

        if (isCompatible) {
            // With isCompatible set, most types send DOWNTYPE 1 and no times at all.
            // Passenger-flow files instead send DOWNTYPE 0 with a fixed start of 20000101000000
            // and the caller's endTime, so startTime is ignored for them.
            if (exportType.getValue() == STNetDevExportFileType.PASSENGER_FLOW_FILE.getValue()){
                paramDeviceCtrlMap.put("DOWNTYPE", 0);
                paramDeviceCtrlMap.put("STIME", "20000101000000");
                paramDeviceCtrlMap.put("ETIME", endTime);
            }
            else
            {
                paramDeviceCtrlMap.put("DOWNTYPE", 1);
            }
        } else {
            paramDeviceCtrlMap.put("DOWNTYPE", 0);
            paramDeviceCtrlMap.put("STIME", startTime);
            paramDeviceCtrlMap.put("ETIME", endTime);
        }

        // Each export type advances its own counter and uses the new value as SSRC, which
        // getExportFileProcess and stopTask(STNetDevExportFileType) read back. The first alarm
        // export after construction sends SSRC 1001.
        if (exportType.getValue() == STNetDevExportFileType.ALARM.getValue()) {
            alarmLogTaskID = alarmLogTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x04);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x0E);
            paramDeviceCtrlMap.put("SSRC", alarmLogTaskID);
            // DOWNALARM is added only for a positive alarm type value; zero or a negative value
            // leaves the key out.
            if (alarmType.getValue() > 0) {
                paramDeviceCtrlMap.put("DOWNALARM", alarmType.getValue());
            }
        } else if (exportType.getValue() == STNetDevExportFileType.CONFIG
                .getValue()) {
            exportConfigTaskID = exportConfigTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x20);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x02);
            paramDeviceCtrlMap.put("SSRC", exportConfigTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.USER
                .getValue()) {
            userLogTaskID = userLogTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x40);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x0F);
            paramDeviceCtrlMap.put("SSRC", userLogTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.BLACKBOX
                .getValue()) {
            blackBoxTaskID = blackBoxTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x8C1E);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x10);
            paramDeviceCtrlMap.put("SSRC", blackBoxTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.IMAGE
                .getValue()) {
            exportImageTaskID = exportImageTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x200);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 5);
            paramDeviceCtrlMap.put("SSRC", exportImageTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.ROUTERLOG
                .getValue()) {
            dialLogTaskID = dialLogTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x1000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x10);
            paramDeviceCtrlMap.put("SSRC", dialLogTaskID);
        }
        else if (exportType.getValue() == STNetDevExportFileType.MEATDATA
                .getValue()) {
            exportMetalDataTaskID = exportMetalDataTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x1c1e);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x10);
            paramDeviceCtrlMap.put("SSRC", exportMetalDataTaskID);
        }

        else if (exportType.getValue() == STNetDevExportFileType.PRINTBACKUPFILE
                .getValue()) {
            exportPrintBackupFileTaskID = exportPrintBackupFileTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x10000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x07);
            paramDeviceCtrlMap.put("SSRC", exportPrintBackupFileTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.GDSCONFIG_FILE
                .getValue()) {
            exportGDSConfigFileTaskID = exportGDSConfigFileTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x20000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x08);
            paramDeviceCtrlMap.put("SSRC", exportGDSConfigFileTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.GPSSOURCE_FILE
                .getValue()) {
            exportGPSSourceTaskID = exportGPSSourceTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x40000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x10);
            paramDeviceCtrlMap.put("SSRC", exportGPSSourceTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.EFENCE_FILE
                .getValue()) {
            exportEFenceFileTaskID = exportEFenceFileTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x100);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x04);
            paramDeviceCtrlMap.put("SSRC", exportEFenceFileTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.HWTABLE_FILE
                .getValue()) {
            // HWTABLE_FILE advances exportGDSConfigFileTaskID, the same counter as GDSCONFIG_FILE,
            // so an HW table export and a GDS config export share one sequence. Each one replaces
            // the SSRC the other would be polled with.
            exportGDSConfigFileTaskID = exportGDSConfigFileTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x080000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x09);
            paramDeviceCtrlMap.put("SSRC", exportGDSConfigFileTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.EVIDENCE_FILE
                .getValue()) {
            exportEvidenceTaskID = exportEvidenceTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x100000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x0a);
            paramDeviceCtrlMap.put("SSRC", exportEvidenceTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.PASSENGER_FLOW_MDVR_FILE
                .getValue()) {
            exportPassengerFlowMDVRTaskID = exportPassengerFlowMDVRTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x200000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x0b);
            paramDeviceCtrlMap.put("SSRC", exportPassengerFlowMDVRTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.PASSENGER_FLOW_FILE
                .getValue()) {
            exportPassengerFlowTaskID = exportPassengerFlowTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x400000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x0c);
            paramDeviceCtrlMap.put("SSRC", exportPassengerFlowTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.P2_PARAM
                .getValue()) {
            exportP2ParamTaskID = exportP2ParamTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x800000);
            paramDeviceCtrlMap.put("NEWDOWNEVENTTYPE", 0x0d);
            paramDeviceCtrlMap.put("SSRC", exportP2ParamTaskID);
        }
        else if (exportType.getValue() == STNetDevExportFileType.CAMERA_CONFIG_FILE
                .getValue()) {
            // CAMERA_CONFIG_FILE, and EVIDENCE_DATA_FILE after it, set only DOWNEVENTTYPE and
            // SSRC; they send no NEWDOWNEVENTTYPE.
            exportCameraConfigTaskID = exportCameraConfigTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0x2000000);
            paramDeviceCtrlMap.put("SSRC", exportCameraConfigTaskID);
        }
        else if (exportType.getValue() == STNetDevExportFileType.EVIDENCE_DATA_FILE
                .getValue()) {
            exportEvidenceDataTaskID = exportEvidenceDataTaskID + 1;
            paramDeviceCtrlMap.put("DOWNEVENTTYPE", 0xae1e);
            paramDeviceCtrlMap.put("SSRC", exportEvidenceDataTaskID);
        }
        // An export type that matches none of the branches still sends the request, with neither
        // SSRC nor event type in PARAMETER, and no counter moves.
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Polls an export's status by its current SSRC. Types without a branch here,
     * CAMERA_CONFIG_FILE among them, return code 1 with an empty reply and send nothing.
     */
    public STResponseData getExportFileProcess(STNetDevExportFileType exportType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLEVENTSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLEVENTSTATUS");
        deviceCtrlMap.put("SESSION", "");

        if (exportType.getValue() == STNetDevExportFileType.ALARM.getValue()) {
            paramDeviceCtrlMap.put("SSRC", alarmLogTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.BLACKBOX
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", blackBoxTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.CONFIG
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportConfigTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.IMAGE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportImageTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.USER
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", userLogTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.ROUTERLOG
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", dialLogTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.MEATDATA
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportMetalDataTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.PRINTBACKUPFILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportPrintBackupFileTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.GDSCONFIG_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportGDSConfigFileTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.HWTABLE_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportGDSConfigFileTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.EVIDENCE_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportEvidenceTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.PASSENGER_FLOW_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportPassengerFlowTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.PASSENGER_FLOW_MDVR_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportPassengerFlowMDVRTaskID);
        } else if (exportType.getValue() == STNetDevExportFileType.P2_PARAM
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportP2ParamTaskID);
        }
        else if (exportType.getValue() == STNetDevExportFileType.EFENCE_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportEFenceFileTaskID);
        }
        else if (exportType.getValue() == STNetDevExportFileType.GPSSOURCE_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportGPSSourceTaskID);
        }
        else if (exportType.getValue() == STNetDevExportFileType.EVIDENCE_DATA_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportEvidenceDataTaskID);
        }
        else {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        // When the length slot is non-zero, it replaces the native result as the code. Otherwise
        // the native result is returned, as in getRemoteFace but without negation.
        if (0 == pulResLen) {
            return STResponseData.composeResStr(result, pcResOut, plResBufLen);
        } else {
            return STResponseData.composeResStr(pulResLen, pcResOut,
                    plResBufLen);
        }
    }

    public STResponseData importFile(STNetDevImportFileType importFileType) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        // importConfigTaskID is shared with removeDriverCheckFile and read by getImportFileProcess
        // and stopTask(STNetDevImportFileType). Each import or removal therefore replaces the SSRC
        // those calls use.
        importConfigTaskID = importConfigTaskID + 1;

        paramDeviceCtrlMap.put("SSRC", importConfigTaskID);

        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        // CMD 1 with REQUESTTYPE 0 is the request form shared by imports and upgrades. Exports and
        // backups send CMD 0, and removeDriverCheckFile sends CMD 2.
        paramDeviceCtrlMap.put("CMD", 1);

        // Each import type has its own UPEVENTTYPE. Unmatched types send 1, the same value as
        // CONFIG (0x001), so they are indistinguishable from a config import in the request.
        if (importFileType.getValue() == STNetDevImportFileType.CONFIG
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x001);
        } else if (importFileType.getValue() == STNetDevImportFileType.GDSCONFIG_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x080);
        } else if (importFileType.getValue() == STNetDevImportFileType.EFENCE_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x008);
        } else if (importFileType.getValue() == STNetDevImportFileType.HWTABLE_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x200);
        } else if (importFileType.getValue() == STNetDevImportFileType.EVIDENCE_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x4000);
        }else if (importFileType.getValue() == STNetDevImportFileType.DRIVER_RESP_SURE
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x200000);
        }else if (importFileType.getValue() == STNetDevImportFileType.CAMERA_CONFIG_FILE
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x400000);
        } else {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 1);
        }

        paramDeviceCtrlMap.put("STORAGE", 0);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Sends a REQUESTCTRLEVENT with CMD 2 and CTRLEVENTTYPE 1, uses a new importConfigTaskID, and
     * returns only the native result code.
     */
    public int removeDriverCheckFile() {
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");
        paramDeviceCtrlMap.put("CMD", 2);
        paramDeviceCtrlMap.put("CTRLEVENTTYPE", 1);

        importConfigTaskID = importConfigTaskID + 1;

        paramDeviceCtrlMap.put("SSRC", importConfigTaskID);

        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return (int) result;
    }

    /**
     * Polls status for whichever of importFile or removeDriverCheckFile ran last. Before either
     * has run, it sends the initial 4000.
     */
    public STResponseData getImportFileProcess() {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLEVENTSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLEVENTSTATUS");
        deviceCtrlMap.put("SESSION", "");

        paramDeviceCtrlMap.put("SSRC", importConfigTaskID);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Starts an upgrade for one channel index. The SSRC is the type's value plus chn, so no
     * counter is involved, and getUpgradeProcess(type, chn) must be given the same pair to find
     * this task.
     */
    public STResponseData upgradeFile(STNetDevUpgradeFileType upgradeFileType,
            int chn) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        // For chn 3 the SSRC is the type value plus 3. Two channels of the same type get different
        // SSRCs, while a repeat for the same channel reuses the same one.
        paramDeviceCtrlMap.put("SSRC",
                upgradeFileType.getValue() + chn);

        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        paramDeviceCtrlMap.put("CMD", 1);

        // Only IPC and CP4 have their own UPEVENTTYPE in this overload. Every other type sends 4
        // (0x04), while the one-argument overload recognises many more types.
        if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_IPC
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x10);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_CP4
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x20);
        } else {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x04);
        }

        paramDeviceCtrlMap.put("STORAGE", 0);

        // chn is sent both inside the SSRC sum and on its own as INDEX.
        paramDeviceCtrlMap.put("INDEX", chn);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Recomputes the same type value plus chn sum as upgradeFile and polls CTRLEVENTSTATUS with
     * it. Nothing is stored between the two calls, so any caller holding the pair can poll.
     */
    public STResponseData getUpgradeProcess(
            STNetDevUpgradeFileType upgradeFileType, int chn) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLEVENTSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLEVENTSTATUS");
        deviceCtrlMap.put("SESSION", "");

        paramDeviceCtrlMap.put("SSRC",
                upgradeFileType.getValue() + chn);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Same scheme as the channel upgrade, with the P2 sub-type value taking the place of chn in
     * the SSRC sum and sent again under P2.
     */
    public STResponseData upgradeP2File(STNetDevUpgradeFileType upgradeFileType,
            STNetDevUpgradeFileType.STNetDeviceP2Type p2UpgraddeType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        paramDeviceCtrlMap.put("SSRC",
                (upgradeFileType.getValue() + p2UpgraddeType.getValue()));

        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        paramDeviceCtrlMap.put("CMD", 1);

        // UPGRADE_P2 sends 0x0400 (1024), UPGRADE_P2TOF sends 0x0800 (2048), and any other type
        // sends 4.
        if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_P2
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x0400);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_P2TOF
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x0800);
        } else {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x04);
        }

        paramDeviceCtrlMap.put("STORAGE", 0);

        paramDeviceCtrlMap.put("P2", p2UpgraddeType.getValue());

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Polls with the same type plus P2 value sum, so it must be given the same pair that was
     * passed to upgradeP2File.
     */
    public STResponseData getP2UpgradeProcess(
            STNetDevUpgradeFileType upgradeFileType,
            STNetDevUpgradeFileType.STNetDeviceP2Type p2UpgraddeType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLEVENTSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLEVENTSTATUS");
        deviceCtrlMap.put("SESSION", "");

        paramDeviceCtrlMap.put("SSRC",
                (upgradeFileType.getValue() + p2UpgraddeType.getValue()));

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }



    /**
     * The counter is advanced, then the SSRC takes its value, as getUpgradeProcess polls it.
     */
    public STResponseData upgradeFile(STNetDevUpgradeFileType upgradeFileType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        upgradeTaskID++;
        paramDeviceCtrlMap.put("SSRC",
                upgradeTaskID);

        paramDeviceCtrlMap.put("REQUESTTYPE", 0);
        paramDeviceCtrlMap.put("CMD", 1);

        // Each upgrade type has its own UPEVENTTYPE, and any type not listed sends 4 (0x04). For
        // example, 0x08000 for PRINTER equals 32768, and 0x800000 for GPS equals 8388608.
        if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_IPC
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x10);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_CP4
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x20);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_4G
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x40);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_GDS
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x100);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_OBD
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x1000);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_RWATCH
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x2000);
        } else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_PRINTER
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x08000);
        }else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_DSM_PARAM
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x010000);
        }else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_SERVER_PARAM
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x020000);
        }else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_IPC_PARAM
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x040000);
        }else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_CANBOX
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x080000);
        }else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_SLALARM
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x100000);
        }else if (upgradeFileType.getValue() == STNetDevUpgradeFileType.UPGRADE_GPS
                .getValue()) {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x800000);
        }else {
            paramDeviceCtrlMap.put("UPEVENTTYPE", 0x04);
        }

        paramDeviceCtrlMap.put("STORAGE", 0);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Polls CTRLEVENTSTATUS through the envelope for the upgrade started by the one-argument
     * upgradeFile.
     */
    public STResponseData getUpgradeProcess(
            STNetDevUpgradeFileType upgradeFileType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLEVENTSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLEVENTSTATUS");
        deviceCtrlMap.put("SESSION", "");

        // The SSRC sent is the current upgradeTaskID, so the poll follows the latest one-argument
        // upgradeFile. Before any such upgrade, 10000 is sent.
        paramDeviceCtrlMap.put("SSRC",
                upgradeTaskID);

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 停止导出任务
     */
    public int stopTask(STNetDevExportFileType stopTaskType) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        // Only nine export types can be stopped. Each resends its counter's current value, and any
        // other type returns -1 without contacting the device. Stopping does not advance or reset
        // the counter, so a later progress call still sends the same SSRC.
        int ssrc;
        if (stopTaskType.getValue() == STNetDevExportFileType.ALARM.getValue()) {
            ssrc = alarmLogTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.BLACKBOX
                .getValue()) {
            ssrc = blackBoxTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.CONFIG
                .getValue()) {
            ssrc = exportConfigTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.IMAGE
                .getValue()) {
            ssrc = exportImageTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.USER
                .getValue()) {
            ssrc = userLogTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.MEATDATA
                .getValue()) {
            ssrc = exportMetalDataTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.ROUTERLOG
                .getValue()) {
            ssrc = dialLogTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.EVIDENCE_DATA_FILE
                .getValue()) {
            ssrc = exportEvidenceDataTaskID;
        } else if (stopTaskType.getValue() == STNetDevExportFileType.EVIDENCE_FILE
                .getValue()) {
            ssrc = exportEvidenceTaskID;
        } else {
            return -1;
        }
        paramDeviceCtrlMap.put("SSRC", ssrc);

        // REQUESTTYPE 1 is the stop form, in contrast to 0 in the start requests that created the
        // SSRC.
        paramDeviceCtrlMap.put("REQUESTTYPE", 1);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return (int) result;
    }

    /**
     * Only CONFIG imports can be stopped here, using the shared importConfigTaskID. Other types
     * return -1 without sending anything.
     */
    public int stopTask(STNetDevImportFileType stopTaskType) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        if (stopTaskType.getValue() == STNetDevImportFileType.CONFIG
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", importConfigTaskID);
        } else {
            return -1;
        }

        paramDeviceCtrlMap.put("REQUESTTYPE", 1);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return (int) result;
    }

    /**
     * 停止备份
     *
     * @param stopTaskType
     *            停止类型
     * @return 成功0
     */
    public int stopTask(STNetDevBackupType stopTaskType) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REQUESTCTRLEVENT");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REQUESTCTRLEVENT");
        deviceCtrlMap.put("SESSION", "");

        // The five listed backup types all stop the same task, the current exportRecordTaskID.
        // FTP, and any other type, returns -1 with nothing sent.
        if (stopTaskType.getValue() == STNetDevBackupType.ALL.getValue()
                || stopTaskType.getValue() == STNetDevBackupType.AVI.getValue()
                || stopTaskType.getValue() == STNetDevBackupType.BLACKBOX
                        .getValue()
                || stopTaskType.getValue() == STNetDevBackupType.RECORDFILE
                        .getValue()
                || stopTaskType.getValue() == STNetDevBackupType.MP4
                .getValue()) {
            paramDeviceCtrlMap.put("SSRC", exportRecordTaskID);
        } else {
            return -1;
        }

        paramDeviceCtrlMap.put("REQUESTTYPE", 1);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return (int) result;
    }

    /**
     * 格式化磁盘
     *
     * @param diskIndex
     *            第几个磁盘
     * @param u8FormatType
     *            格式化类型
     * @return STResponseData
     */
    public STResponseData formatDisk(int diskIndex, STNetDevFormatType u8FormatType) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "STORAGEMANAGE");
        deviceMap.put("HDEV", mDeviceHandle);
        // diskIndex becomes a one-bit mask, so index 0 gives 1 and index 2 gives 4. Java uses only
        // the low five bits of the shift count, so index 32 gives 1 again, and index 31 gives a
        // negative mask.
        int storageIndex = 1 << diskIndex;

        deviceMap.put("STORAGEINDEX", storageIndex);
        // CMDTYPE is fixed at 2 in this STORAGEMANAGE command. FORMATTYPE is the caller's enum
        // value.
        deviceMap.put("CMDTYPE", 2);
        deviceMap.put("FORMATTYPE", u8FormatType.getValue());

        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);

    }

    /**
     * Envelope query GETIPCVERS, either for one index or with no index at all.
     */
    public STResponseData getIPCVersionsIndex(int index) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "GETIPCVERS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "GETIPCVERS");
        deviceCtrlMap.put("SESSION", "");
        // -1 leaves INDEX out of the request. Any other value, including 0 or other negatives, is
        // sent as given.
        if (-1 != index) {
            paramDeviceCtrlMap.put("INDEX", index);
        }

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Envelope query GETVERBYUSED. The upgrade type only decides whether an index is sent.
     */
    public STResponseData getUpgradefileInfo(STNetDevUpgradeFileType upgradeType) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "GETVERBYUSED");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "GETVERBYUSED");

        // CP4 sends no INDEX, and every other type sends INDEX 1. This test compares enum
        // identity, not getValue as most other comparisons here do.
        if (upgradeType != STNetDevUpgradeFileType.UPGRADE_CP4) {
            paramDeviceCtrlMap.put("INDEX", 1);
        }

        deviceCtrlMap.put("SESSION", "");
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     *
     * @param lockState:
     *            是否锁定
     * @param chn：
     *            通道
     * @param liveType:
     *            码流类型
     * @param sTime:
     *            开始时间
     * @param eTime：
     *            结束时间
     * @return STResponseData
     */
    public STResponseData setRecordLock(boolean lockState, long chn,
            STEnumType.STStreamType liveType, String[] sTime, String[] eTime) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "SETLOCK");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        // This request goes to module STORM rather than DEVEMM.
        deviceCtrlMap.put("MODULE", "STORM");
        deviceCtrlMap.put("OPERATION", "SETLOCK");
        deviceCtrlMap.put("SESSION", "");

        // 1 lock 0 unlock
        if (lockState) {
            paramDeviceCtrlMap.put("LOCKTYPE", 1);
        } else {
            paramDeviceCtrlMap.put("LOCKTYPE", 0);
        }
        // FILETYPE is fixed at 0. STIME and ETIME are the caller's arrays, written by Gson as JSON
        // arrays in the order given, with no check that their lengths match.
        paramDeviceCtrlMap.put("FILETYPE", 0);
        paramDeviceCtrlMap.put("CHANNEL", chn);
        paramDeviceCtrlMap.put("STREAMTYPE", liveType.getValue());
        paramDeviceCtrlMap.put("STIME", sTime);
        paramDeviceCtrlMap.put("ETIME", eTime);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Starts two-way audio with TALKSTART, with isRecord sent as BRECORD 1 or 0. closeTalk sends
     * TALKSTOP with the same handle. Neither method keeps any talk state in this object, so
     * nothing stops TALKSTART from being sent twice.
     */
    public int openTalk(boolean isRecord) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        if (isRecord) {
            deviceMap.put("BRECORD", 1);
        } else {
            deviceMap.put("BRECORD", 0);
        }

        paramMap.put("KEY", "TALKSTART");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        Log.d(TAG, "openTalk return = " + result + "pulRet = " + pulHandle);

        return (int) result;
    }

    public int closeTalk() {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);

        paramMap.put("KEY", "TALKSTOP");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        Log.d(TAG, "stopTalk return = " + result + "pulRet = " + pulHandle);

        return (int) result;
    }


    /**
     * Sends a text message through the SENDTODEVICE envelope. DEVID comes from mDeviceInfo, which
     * must be set, and the inner body gets no SESSION key, unlike the other envelope requests.
     */
    public STResponseData sendSMSToDevice(int count, STNetDevSMSType.STNetSMSType textType,
            STNetDevSMSType.STNetSMSFlagType flag, String strMsg, int timer) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), new Long(0L));
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "SMS");
        deviceMap.put("DEVID", mDeviceInfo.deviceID);
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "SMS");

        paramDeviceCtrlMap.put("COUNT", count);
        paramDeviceCtrlMap.put("TYPE", textType.getValue()); // 信息类型
        paramDeviceCtrlMap.put("MSG", strMsg); // 信息内容
        // SRIAL and SN are constants, 0 and 100, for every message sent through this method.
        // COUNT, TYPE, MSG, TIME and FLAG come from the caller.
        paramDeviceCtrlMap.put("SRIAL", 0); // 序号
        paramDeviceCtrlMap.put("SN", 100); // 编号
        paramDeviceCtrlMap.put("TIME", timer);
        paramDeviceCtrlMap.put("FLAG", flag.getValue());

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long sendResult = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle,
                pcResOut, plResBufLen, pulResLen);

        return STResponseData.composeResStr(sendResult, pcResOut, plResBufLen);
    }

    /**
     * 适用于MVSP协议向车机发送文本信息
     * @param text
     * @param simId
     * @return
     */
    public STResponseData MVSPsendSMSToDevice(String text,String simId) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // A direct MVSPSENDTEXT command, not the envelope. The text is GBK-encoded into a buffer
        // sized to its bytes plus one zero terminator, so any length fits. An encoding failure
        // sends only the terminator.
        paramMap.put("KEY", "MVSPSENDTEXT");
        deviceMap.put("HDEV", mDeviceHandle);
        byte[] byteText;
        try {
            byteText = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            byteText = new byte[0];
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteText.length+1);
        byteBuffer.put(byteText);
        byteBuffer.put((byte) 0);
        // Gson writes the byte array as a JSON array of numbers. GBK bytes above 127 appear as
        // negative values because Java bytes are signed.
        deviceMap.put("TEXT", byteBuffer.array());
        deviceMap.put("SIMID", simId);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "MVSPsendSMSToDevice return = " + result + "pulRet = "
                + pulHandle);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    // 设备软件远程升级
    public STResponseData remoteUpgradeDevice(String fileName,
            STRmoteUpgradeType upgradeType, int taskId, int index) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "DEVUPDATE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", upgradeType.getValue()); // 升级类型
        deviceMap.put("FILENAME", fileName); // 升级文件名
        deviceMap.put("TASKID", taskId); // 任务ID
        // The caller's index is sent under a PARAM key inside the PARAM map, so the outer and
        // inner objects both contain PARAM.
        deviceMap.put("PARAM", index);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        // On success, the value held in pulHandle becomes the transfer handle that
        // getRemoteUpgradeProcess and stopRemoteUpgrade send as HCOM. It replaces any handle left
        // by an earlier transfer.
        if (0 == result) {
            mSendFileToDevHandle = pulHandle;
        }

        STLogUtils.d(TAG, "remoteUpgradeDevice return = " + result
                + "pulRet = " + pulHandle);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);

    }

    /**
     * Sends GETPROGRESS with the current transfer handle and the caller's task id. Unlike
     * getSendFileProcess it does not check that a transfer handle exists, so before any transfer
     * HCOM goes out as 0.
     */
    public STResponseData getRemoteUpgradeProcess(int taskId) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "GETPROGRESS");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("HCOM", mSendFileToDevHandle); // 传送数据通道句柄
        deviceMap.put("TASKID", taskId); // 任务ID
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        STLogUtils.d(TAG, "getRemoteUpgradeProcess return = " + result
                + "pulRet = " + pulHandle);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);

    }

    /**
     * Returns 1 when either handle is 0, then sends STOPCOMMAND with HCOM and TASKID only, without
     * HDEV.
     */
    public int stopRemoteUpgrade(int taskId) {

        if (0 == mDeviceHandle || 0 == mSendFileToDevHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HCOM", mSendFileToDevHandle); // 传送数据通道句柄
        deviceMap.put("TASKID", taskId); // 任务ID

        paramMap.put("KEY", "STOPCOMMAND");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        Log.d(TAG, "stopRemoteUpgrade return = " + result + "pulRet = "
                + pulHandle);

        return (int) result;
    }

    /**
     * 下发文件至设备
     *
     * @param fileName
     *            文件路径
     * @param fileType
     *            文件类型
     * @param location
     *            下发位置
     * @param subIndex
     *            任务ID
     *
     * @return int 状态
     */
    public int sendFileToDevice(String fileName,
            STNetDevSendFileType.SendFileType fileType, STNetDevSendFileType.SendFileLocationType location,
            int subIndex) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", fileType.getValue());
        deviceMap.put("FILENAME", fileName);
        deviceMap.put("LOCATION", location.getValue());
        deviceMap.put("TASKID", subIndex); // 任务ID
        paramMap.put("KEY", "SENDFILETODEV");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        // On success the transfer handle is replaced. The same field is also written by remote
        // upgrades, parameter file transfers, both axis calibrations and the channel status query,
        // so only the most recent of these can be polled or stopped.
        if (0 == result) {
            mSendFileToDevHandle = pulHandle;
        }

        Log.d(TAG, "sendFileToDevice return = " + result + "pulRet = "
                + pulHandle);

        return (int) result;
    }

    /**
     * Returns 1 with an empty reply when no handle is held or no transfer has succeeded. Otherwise
     * it polls GETPROGRESS for the given task on the current transfer handle.
     */
    public STResponseData getSendFileProcess(int taskId) {

        if (0 == mDeviceHandle || 0 == mSendFileToDevHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);

        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "GETPROGRESS");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("HCOM", mSendFileToDevHandle); // 传送数据通道句柄
        deviceMap.put("TASKID", taskId); // 任务ID
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "getSendFileProcess return = " + result + "pulRet = "
                + pulHandle);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);

    }

    /**
     * Like stopRemoteUpgrade, but it also sends HDEV. The transfer handle is kept after stopping,
     * so later progress calls still use it.
     */
    public int stopSendFile(int taskId) {

        if (0 == mDeviceHandle || 0 == mSendFileToDevHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("HCOM", mSendFileToDevHandle); // 传送数据通道句柄
        deviceMap.put("TASKID", taskId); // 任务ID

        paramMap.put("KEY", "STOPCOMMAND");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "stopSendFile return = " + result + "pulRet = "
                + pulHandle);

        return (int) result;
    }

    /**
     * Queries GETCMSCONNECTSTATUS through the envelope and logs at error level before and after
     * the call. The reply is returned in the STResponseData.
     */
    public STResponseData getServerStateAndInfo() {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), new Long(0L));
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "GETCMSCONNECTSTATUS");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "GETCMSCONNECTSTATUS");
        deviceCtrlMap.put("SESSION", "");

        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        Log.e(TAG, "GETCMSCONNECTSTATUS getServerStateAndInfo  start  ");

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        Log.e(TAG, "GETCMSCONNECTSTATUS getServerStateAndInfo: result: "
                + result);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 导出设备配置文件
     *
     * @param type
     *            导出参数类型
     * @param dstName
     *            设备端文件名
     *
     * @return 导出参数命令发送结果
     */
    public STResponseData remoteExportParamFile(STRemoteParamFileType type,
            String dstName) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), new Long(0));

        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", type.getValue());
        deviceMap.put("FILENAME", dstName);
        // GETCONFIGFILE here and SETCONFIGFILE in remoteImportParamFile send the same TYPE and
        // FILENAME fields. The two methods differ only in KEY.
        paramMap.put("KEY", "GETCONFIGFILE");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        // On success the transfer handle is stored, and getSendFileProcess and stopSendFile then
        // send it as HCOM.
        if (0 == result) {
            mSendFileToDevHandle = pulHandle;
        }

        Log.d(TAG, "remoteExportParamFile return = " + result + "pulRet = "
                + pulHandle);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * 导入设备配置文件
     *
     * @param type
     *            导入参数类型
     * @param dstName
     *            设备端文件名
     *
     * @return 导入参数命令发送结果
     */
    public STResponseData remoteImportParamFile(STRemoteParamFileType type,
            String dstName) {

        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), new Long(0));
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", type.getValue());
        deviceMap.put("FILENAME", dstName);
        paramMap.put("KEY", "SETCONFIGFILE");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        // Same handle update as the export, so an import started after an export replaces the
        // export's handle.
        if (0 == result) {
            mSendFileToDevHandle = pulHandle;
        }

        Log.d(TAG, "remoteImportParamFile return = " + result + "pulRet = "
                + pulHandle);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);

    }

    /**
     * 校准六轴
     *
     * @return 命令发送结果
     */
    public int adjustSixAxis() {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        // ADJUSTSIXAXIS sends only the handle. On success it also overwrites the transfer handle
        // with the value in pulHandle, which affects any later progress or stop call.
        paramMap.put("KEY", "ADJUSTSIXAXIS");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        if (0 == result) {
            mSendFileToDevHandle = pulHandle;
        }

        Log.d(TAG, "adjustSixAxis return = " + result + "pulRet = " + pulHandle);

        return (int) result;
    }

    /**
     * 校准外设六轴
     *
     * @param type
     *            外设类型
     *
     * @return 命令发送结果
     */
    public int adjustSixAxisWithExtern(STExternDevType type) {

        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        // TYPE is the external device enum's value. The transfer-handle update is the same as in
        // adjustSixAxis.
        deviceMap.put("TYPE", type.getValue());
        paramMap.put("KEY", "ADJUSTEXTERNALSIXAXIS");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        if (0 == result) {
            mSendFileToDevHandle = pulHandle;
        }

        Log.d(TAG, "adjustSixAxisWithExtern return = " + result + "pulRet = "
                + pulHandle);

        return (int) result;
    }


    /**
     * Envelope command SETALIVESWITCH with AU 1 or 0 taken from isUpload. The reply buffer is
     * returned.
     */
    public STResponseData setUploadAUTest(final boolean isUpload) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), new Long(0L));
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "SETALIVESWITCH");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "SETALIVESWITCH");
        deviceCtrlMap.put("SESSION", "");
        paramDeviceCtrlMap.put("AU",isUpload?1:0);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Sends the caller's DEVSTATUSBIT as given in a direct GETDEVSTATUSINFO command. On success it
     * too replaces the transfer handle.
     */
    public STResponseData getCHNEnableAndLiveStatusInfo(final int DEVSTATUSBIT) {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), new Long(0L));
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("DEVSTATUSBIT", DEVSTATUSBIT);

        paramMap.put("KEY", "GETDEVSTATUSINFO");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        if (0 == result) {
            mSendFileToDevHandle = pulHandle;
        }

        Log.d(TAG, "getCHNEnableAndLiveStatusInfo return = " + result
                + "pulRet = " + pulHandle);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Envelope command CTRLAHDCHN. The flag argument is sent under the TASKID key, the enum value
     * under OPER, and only the native result code is returned.
     */
    public int controlAHDCameraChannel(int chn, STAHDOprType cmd, int flag) {
        if (0 == mDeviceHandle) {
            return 1;
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "CTRLAHDCHN");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "CTRLAHDCHN");
        deviceCtrlMap.put("SESSION", "");
        paramDeviceCtrlMap.put("CHANNEL", chn);
        paramDeviceCtrlMap.put("OPER", cmd.getValue());
        paramDeviceCtrlMap.put("TASKID", flag);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        return (int) result;
    }

    /**
     * Sends SETCONFIG with TYPE 2 and the caller's string as SETDATA, returning the native result.
     * setDevParamInfo builds the identical request but reports failures differently.
     */
    public int setCameraParamInfo(String key) {
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SETCONFIG");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", 2);
        deviceMap.put("SETDATA", key);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        return (int) result;
    }

    /**
     * GETCONFIG with PARAMTYPE 0 and the caller's string as COMMONGETSTR, read into the 81920-byte
     * buffer like getMDVRParam.
     */
    public STResponseData getDevParamInfo(String key){
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("PARAMTYPE", 0);
        deviceMap.put("COMMONGETSTR", key);

        paramMap.put("KEY", "GETCONFIG");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH_LARGE];
        Long plResBufLen = new Long(RESPONSE_LENGTH_LARGE);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
     }

    public int setDevParamInfo(String key){
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SETCONFIG");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("TYPE", 2);
        deviceMap.put("SETDATA", key);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        // On a non-zero result, the value in pulHandle is returned instead of the result, so
        // callers see that slot's value as the error code. Success returns 0, and no handle
        // returns 1.
        if (result != 0) {
            return pulHandle.intValue();
        }
        return (int) result;
    }

    public int setCarLockState(boolean islock) {
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "UNLOCKEDVEHICLE");
        deviceMap.put("HDEV", mDeviceHandle);
        // LOCK is 1 when islock is true and 0 otherwise. Both cases use KEY UNLOCKEDVEHICLE.
        deviceMap.put("LOCK", islock?1:0);
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        return (int) result;
    }

    /**
     *
     * @param ctrlCmd
     *            控制命令：关机，重启
     * @return int
     */
    public int SetControlDevCmd(STNetCtrlCmdType ctrlCmd) {
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        // Every control command goes under KEY SHUTDOWN, whatever ctrlCmd holds, and CMDTYPE
        // carries the actual choice.
        paramMap.put("KEY", "SHUTDOWN");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("CMDTYPE", ctrlCmd.getValue()); // 控制命令
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        STLogUtils.d(TAG, "SetControlDevCmd return = " + result + "pulRet = "
                + pulHandle);

        return (int) result;
    }

    /**
     * 控制设备IO或灯亮与灭
     *
     * @parm chnSigs：设备IO或灯通道输出
     */
    public int setGeneralDevCtrl(ChnSigInfo[] chnSigs) {
        if (0 == mDeviceHandle) {
            // Returns 6, not the usual 1, when no handle is held.
            return 6;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        List<HashMap<String, Object>> chnSigList = new ArrayList<HashMap<String, Object>>();
        // Each ChnSigInfo becomes a {CHN, SIG} pair. A null array throws NullPointerException
        // here, and an empty one sends an empty CHNSIG list.
        for (ChnSigInfo info : chnSigs) {
            HashMap<String, Object> chnSigMap = new HashMap<String, Object>();
            chnSigMap.put("CHN", info.chn);
            chnSigMap.put("SIG", info.sig);
            chnSigList.add(chnSigMap);
        }
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceParam = new HashMap<String, Object>();
        HashMap<String, Object> paramDevice = new HashMap<String, Object>();
        paramDevice.put("CHNSIG", chnSigList);
        paramDevice.put("CTRL", 1);
        deviceParam.put("PARAMETER", paramDevice);
        // The inner object {PARAMETER: {CHNSIG: [...], CTRL: 1}} is serialized by org.json rather
        // than Gson and stored as a string. The outer Gson output therefore carries it as escaped
        // text, not as a nested object.
        JSONObject jsonObject = new JSONObject(deviceParam);

        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("CHNSIG", jsonObject.toString());
        paramMap.put("KEY", "SETGENERALDEVCTRL");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);

        return (int) result;
    }

    public STResponseData getGeneralDevCtrl() {
        if (0 == mDeviceHandle) {
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        deviceMap.put("HDEV", mDeviceHandle);

        paramMap.put("KEY", "GETGENERALDEVCTRL");
        paramMap.put("PARAM", deviceMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];
        Long plResBufLen = new Long(RESPONSE_LENGTH);

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        return STResponseData.composeResStr(result, pcResOut, plResBufLen);
    }

    /**
     * Sends PROXYMSG with the caller's map, adding HDEV into that same map, so the caller's object
     * is changed and keeps the key afterwards.
     */
    public int proxyMsg(HashMap<String, Object> proxyMap, byte[] msg) {
        if (0 == mDeviceHandle) {
            return 1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();

        paramMap.put("KEY", "PROXYMSG");
        proxyMap.put("HDEV", mDeviceHandle);
        paramMap.put("PARAM", proxyMap);

        String jsonString = new Gson().toJson(paramMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);

        // msg is both the data passed in and the buffer handed to the native call, with its own
        // length as capacity. A null msg throws NullPointerException at msg.length.
        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, msg,
                new Long(msg.length), pulResLen);

        return (int) result;
    }


    /**
     * 以GBK编码写入字符串，并以0结尾
     */
    private void putGbkString(ByteBuffer byteBuffer, String text) {
        byte[] byteText;
        try {
            // An encoding failure writes an empty string, leaving only the terminator. The buffer
            // position advances by the byte count plus one, and the caller's fixed allocation sets
            // the length limit.
            byteText = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            byteText = new byte[0];
        }
        // put throws BufferOverflowException when the bytes plus the terminator exceed the
        // remaining space. The login methods call this on fresh 64- and 126-byte buffers.
        byteBuffer.put(byteText);
        byteBuffer.put((byte) 0);
    }

    /**
     * Left empty. Device messages reach whichever callback was passed to loginDevice or
     * loginServer, and this handler runs only if this object itself was passed.
     */
    @Override
    public void deviceMsgCallback(STNetDevMsgType type, byte[] data, int length,
            int flag) {

    }

    /**
     * 获取设备句柄
     */
    public long getmDeviceHandle() {
        // 0 means no handle is held: either before any login, after a failed loginDevice, or after
        // logoutDevice. After a failed loginServer, it holds whatever realLoginServer stored.
        return mDeviceHandle;
    }

    /**
     * 获取设备信息
     */
    public STNetDeviceInfo getmDeviceInfo() {
        // Null until a login method or setmDeviceInfo runs. getDevInfoEX, netSnapShot and
        // sendSMSToDevice read or write fields of it.
        return mDeviceInfo;
    }

    public void setmDeviceInfo(STNetDeviceInfo mDeviceInfo) {
        // Replacing the info does not log in again. The device handle still refers to the session
        // opened with the earlier info.
        this.mDeviceInfo = mDeviceInfo;
    }

    /**
     * 判断是否打开回放
     */
    public boolean isOpenPlayBack() {
        // Set only through setOpenPlayBack and read only through this getter.
        return isOpenPlayBack;
    }

    public void setOpenPlayBack(boolean isOpenPlayBack) {
        this.isOpenPlayBack = isOpenPlayBack;
    }

    /**
     * 远程控制按钮
     *
     * @param controLButton
     *            控制按钮
     * @param PID
     *            为空时使用"1"
     * @return
     *
     */
    public int remoteControlButton(int controLButton, String PID) {
        if (0 == mDeviceHandle) {
            // Returns -1 instead of 1 when no handle is held.
            return -1;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

        paramMap.put("KEY", "SENDTODEVICE");
        deviceMap.put("HDEV", mDeviceHandle);
        deviceMap.put("KEYNAME", "REMOTECTRLBUTTON");
        deviceMap.put("TIMEOUT", 5 * 1000);
        paramMap.put("PARAM", deviceMap);

        Gson gson = new Gson();
        String jsonString = gson.toJson(paramMap);

        HashMap<String, Object> deviceCtrlMap = new HashMap<String, Object>();
        HashMap<String, Object> paramDeviceCtrlMap = new HashMap<String, Object>();

        deviceCtrlMap.put("MODULE", "DEVEMM");
        deviceCtrlMap.put("OPERATION", "REMOTECTRLBUTTON");
        deviceCtrlMap.put("SESSION", "");
        // BT carries the caller's button code unchanged.
        paramDeviceCtrlMap.put("BT", controLButton);
        // A null or empty PID is replaced by "1" before sending; any other value is passed
        // through.
        if (PID == null || PID.length() == 0) {
            PID = "1";
        }
        paramDeviceCtrlMap.put("PID", PID);
        deviceCtrlMap.put("PARAMETER", paramDeviceCtrlMap);

        String sendJsonString = gson.toJson(deviceCtrlMap);

        Long pulHandle = new Long(0);
        Long pulResLen = new Long(0);
        Long plResBufLen = new Long(RESPONSE_LENGTH);
        byte[] pcResOut = new byte[RESPONSE_LENGTH];

        byte[] tempData = sendJsonString.getBytes();

        if (tempData.length <= plResBufLen) {

            for (int i = 0; i < tempData.length; i++) {
                pcResOut[i] = tempData[i];
            }
        }

        long result = RMNetSDK.NAPIJsonCommand(jsonString, pulHandle, pcResOut,
                plResBufLen, pulResLen);
        STLogUtils.d(TAG, "remoteControlButton return = " + result);

        return (int) result;
    }

}
