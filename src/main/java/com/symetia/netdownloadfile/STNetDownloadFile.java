/*
 * Starts downloads of stored files from a device through the native JSON command interface, keeps
 * the command handle the SDK returns, and uses it to poll progress and to stop. Each start method
 * builds {KEY: "DOWNLOADDATA", PARAM: {HDEV, TYPE, FILENAME, STARTTIME, ENDTIME, APPEND: 0}},
 * serialises it with Gson and passes it to RMNetSDK.NAPIJsonCommand; the variants differ only in
 * TYPE and in which slot of the eight-entry FILENAME array holds the name. All start methods share
 * mDownloadHandle, so a later successful start replaces the handle of an earlier one. stopDownload
 * and getDownloadProcess send that handle as HCOM and return 1 while it is 0, that is, before a
 * successful start or after a successful stop.
 */
package com.symetia.netdownloadfile;

import com.google.gson.Gson;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.STNetDevice;
import com.symetia.rmmiddleware.RMNetSDK;

import java.util.HashMap;

/**
 * 远程下载文件
 */

public class STNetDownloadFile {

    private static String TAG = "SDK-STNetDownloadFile";

    /**
     * 设备句柄
     */
    private STNetDevice mSTNetDevice;

    /**
     * 下载文件的句柄
     */
    private long mDownloadHandle;

    /**
     * @param stNetDevice 在dvr_device基础下，产生新的句柄，不影响实时监控和回放的句柄
     */
    public STNetDownloadFile(STNetDevice stNetDevice) {
        mSTNetDevice = stNetDevice;
    }

    /**
     * 下载MDVR主机SD卡中的黑匣子文件到本地
     *
     * @param starTime  视频文件起始时间（yyyyMMddHHiiss）
     * @param endTime   视频文件结束时间（yyyyMMddHHiiss）
     * @param pName     下载到的文件全称，如果下载的是文本文件，请扩张名指定为.txt  .avi 或 .mp4
     * @param version   黑匣子版本1.0 or 2.0
     * @return 0:下载黑匣子文件启动成功，2:参数为空
     */
    public int startDownloadBlackBoxFileStart(String starTime, String endTime, String pName, STHardDiskVersionType version) {

        // Null arguments return 2 without calling the SDK; version is not checked here, so a null
        // version throws at version.getValue() below.
        if (starTime == null ||
                endTime == null ||
                pName == null) {
            return 2;
        }

        HashMap requestData = new HashMap();

        HashMap param = new HashMap();
        param.put("HDEV", mSTNetDevice.getmDeviceHandle());
        param.put("TYPE", version.getValue());
        // FILENAME always has eight entries and only one slot gets the name: index 0 for
        // VERSION1_0, index 2 for HARD2_0; any other version value leaves all eight empty.
        String[] filename = new String[]{"", "", "", "", "", "", "", ""};
        if (version == STHardDiskVersionType.VERSION1_0) {
            filename[0] = pName;
        } else if (version == STHardDiskVersionType.HARD2_0) {
            filename[2] = pName;
        }
        param.put("FILENAME", filename);
        param.put("STARTTIME", starTime);
        param.put("ENDTIME", endTime);
        param.put("APPEND", 0);

        requestData.put("KEY", "DOWNLOADDATA");
        requestData.put("PARAM", param);

        String jsonCmd = new Gson().toJson(requestData);
        Long ulRet = new Long(0);
        Long ulSize = new Long(0);

        // The 1024-byte buffer and its size are passed because the call takes them, but neither is
        // read afterwards; only the return code and ulRet are used.
        long startDownloadBlackBoxFileStart = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, new byte[1024], new Long(1024), ulSize);
        if (0 == startDownloadBlackBoxFileStart) {
            // The handle is stored only when the command returns 0, so a failed start leaves any
            // earlier handle in place for stopDownload and getDownloadProcess.
            mDownloadHandle = ulRet;
        }

        android.util.Log.d(TAG, "startDownloadBlackBoxFileStart return = " + startDownloadBlackBoxFileStart + "ulRet = " + ulRet);
        // The SDK's long result is narrowed to int, so 0 means started and other values are passed
        // on to the caller as the SDK gave them.
        return (int) startDownloadBlackBoxFileStart;
    }


    /**
     * MDVR下载事件信息
     *
     * @param starTime 视频文件起始时间（yyyyMMddHHiiss）
     * @param endTime  视频文件结束时间（yyyyMMddHHiiss）
     * @param pName    下载到的文件全称，至少4项
     * @return 0:下载event文件启动成功，2:参数为空或不完整
     */
    public int startDownloadFrameInfoBlackBoxFileStart(String starTime, String endTime, String[] pName) {
        if (starTime == null ||
                endTime == null ||
                pName == null || pName.length < 4) {
            return 2;
        }

        HashMap requestData = new HashMap();

        HashMap param = new HashMap();
        param.put("HDEV", mSTNetDevice.getmDeviceHandle());
        // TYPE is fixed at 0x0f for this variant, unlike the black box download, which takes it
        // from the version argument.
        param.put("TYPE", 0x0f);
        param.put("FILENAME", new String[]{pName[0], pName[1], pName[2], pName[3], "", "", "", ""});
        param.put("STARTTIME", starTime);
        param.put("ENDTIME", endTime);
        param.put("APPEND", 0);

        requestData.put("KEY", "DOWNLOADDATA");
        requestData.put("PARAM", param);

        String jsonCmd = new Gson().toJson(requestData);
        Long ulRet = new Long(0);
        Long ulSize = new Long(0);

        long startDownloadBlackBoxFileStart = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, new byte[1024], new Long(1024), ulSize);
        if (0 == startDownloadBlackBoxFileStart) {
            mDownloadHandle = ulRet;
        }

        android.util.Log.d(TAG, "startDownloadFrameInfoBlackBoxFileStart return = " + startDownloadBlackBoxFileStart + "ulRet = " + ulRet);
        return (int) startDownloadBlackBoxFileStart;
    }

    /**
     * 报警日志文件下载
     *
     * @param starTime 视频文件起始时间（yyyyMMddHHiiss）
     * @param endTime  视频文件结束时间（yyyyMMddHHiiss）
     * @param pName    下载到的文件全称，如果下载的是文本文件，请扩张名指定为.txt  .avi 或 .mp4
     * @return 0:下载报警日志启动成功，2:参数为空
     */
    public int startDownloadAlarmLogStart(String starTime, String endTime, String pName) {
        if (starTime == null ||
                endTime == null ||
                pName == null) {
            return 2;
        }

        HashMap requestData = new HashMap();

        HashMap param = new HashMap();
        param.put("HDEV", mSTNetDevice.getmDeviceHandle());
        param.put("TYPE", 2);
        // This variant sends TYPE 2 and puts the name in slot 1 of FILENAME.
        param.put("FILENAME", new String[]{"", pName, "", "", "", "", "", ""});
        param.put("STARTTIME", starTime);
        param.put("ENDTIME", endTime);
        param.put("APPEND", 0);

        requestData.put("KEY", "DOWNLOADDATA");
        requestData.put("PARAM", param);

        String jsonCmd = new Gson().toJson(requestData);
        Long ulRet = new Long(0);
        Long ulSize = new Long(0);
        long startDownloadBlackBoxFileStart = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, new byte[1024], new Long(1024), ulSize);
        if (0 == startDownloadBlackBoxFileStart) {
            mDownloadHandle = ulRet;
        }
        android.util.Log.d(TAG, "startDownloadAlarmLogStart return = " + startDownloadBlackBoxFileStart + "ulRet = " + ulRet);
        return (int) startDownloadBlackBoxFileStart;
    }

    /**
     * 下载操作日志文件
     *
     * @param starTime 视频文件起始时间（yyyyMMddHHiiss）
     * @param endTime  视频文件结束时间（yyyyMMddHHiiss）
     * @param pName    下载到的文件全称，如果下载的是文本文件，请扩张名指定为.txt  .avi 或 .mp4
     * @return 0:下载操作日志文件启动成功，2:参数为空
     */
    public int startDownloadOperationLogStart(String starTime, String endTime, String pName) {
        if (starTime == null ||
                endTime == null ||
                pName == null) {
            return 2;
        }

        HashMap requestData = new HashMap();

        HashMap param = new HashMap();
        param.put("HDEV", mSTNetDevice.getmDeviceHandle());
        param.put("TYPE", 16);
        // This variant sends TYPE 16 and puts the name in slot 4 of FILENAME.
        param.put("FILENAME", new String[]{"", "", "", "", pName, "", "", ""});
        param.put("STARTTIME", starTime);
        param.put("ENDTIME", endTime);
        param.put("APPEND", 0);

        requestData.put("KEY", "DOWNLOADDATA");
        requestData.put("PARAM", param);

        String jsonCmd = new Gson().toJson(requestData);
        Long ulRet = new Long(0);
        Long ulSize = new Long(0);
        long startDownloadBlackBoxFileStart = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, new byte[1024], new Long(1024), ulSize);
        if (0 == startDownloadBlackBoxFileStart) {
            mDownloadHandle = ulRet;
        }

        android.util.Log.d(TAG, "startDownloadOperationLogStart return = " + startDownloadBlackBoxFileStart + "ulRet = " + ulRet);
        return (int) startDownloadBlackBoxFileStart;
    }

    /**
     * 停止下载
     *
     * @return 0: 停止下载成功，1:无下载任务
     */
    public int stopDownload() {

        // A zero handle means no start has succeeded since construction or the last successful
        // stop, so no STOPCOMMAND is sent.
        if (0 == mDownloadHandle) {
            return 0x1;
        }

        HashMap requestData = new HashMap();

        HashMap param = new HashMap();
        param.put("HCOM", mDownloadHandle);

        requestData.put("KEY", "STOPCOMMAND");
        requestData.put("PARAM", param);

        String jsonCmd = new Gson().toJson(requestData);
        Long ulRet = new Long(0);
        Long ulSize = new Long(0);

        long stopDownloadAlarmLog = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, new byte[1024], new Long(1024), ulSize);

        if (0 == stopDownloadAlarmLog) {
            // The handle is cleared only on success, so after a failed stop it remains and
            // stopDownload can be called again.
            mDownloadHandle = 0;
        }

        android.util.Log.d(TAG, "stopDownloadAlarmLog return = " + stopDownloadAlarmLog + "ulRet = " + ulRet);
        return (int) stopDownloadAlarmLog;
    }

    /**
     * @return strData：当前下载进度，1:无该文件下载任务
     */
    public STResponseData getDownloadProcess() {
        if (0 == mDownloadHandle) {
            // Without a handle the caller gets code 1, an empty byte array and a size of 0, and no
            // GETPROGRESS2 command is sent.
            return STResponseData.composeResStr(1L, "".getBytes(), 0L);
        }
        HashMap requestData = new HashMap();

        HashMap param = new HashMap();
        param.put("HCOM", mDownloadHandle);

        requestData.put("KEY", "GETPROGRESS2");
        requestData.put("PARAM", param);

        String jsonCmd = new Gson().toJson(requestData);
        Long ulRet = new Long(0);
        Long ulSize = new Long(0);

        // The native call is given this buffer to fill with the progress data; the same buffer,
        // bufferSize and the SDK return code are handed to composeResStr.
        byte[] getDownloadProcess = new byte[1024];
        Long bufferSize = new Long(1024);

        long ret = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, getDownloadProcess, bufferSize, ulSize);
        android.util.Log.d(TAG, "getDownloadProcess return = " + ret + "ulRet = " + ulRet);

        // Querying progress never clears mDownloadHandle; only a successful stopDownload does.
        return STResponseData.composeResStr(ret, getDownloadProcess, bufferSize);
    }
}
