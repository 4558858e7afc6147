/*
 * Downloads one recorded video file from a device to a local path through the native JSON command
 * interface, then lets the caller poll progress and stop the transfer with the handle stored by
 * the start call. startDownloadRecordData sends KEY "DOWNLOADVIDEO" with the device file name, the
 * local save name and an optional time range, and stores the SDK's ulRet in mDownloadHandle when
 * the command returns 0. The progress and stop methods send that handle as HCOM with
 * "GETPROGRESS2" or "STOPCOMMAND" and return 1 while it is still 0, so they depend on a successful
 * start first.
 */
package com.symetia.netdownloadrecordfile;

import com.google.gson.Gson;
import com.symetia.common.STLogUtils;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.STNetDevice;
import com.symetia.rmmiddleware.RMNetSDK;

import java.util.HashMap;

/**
 * 远程下载文件
 */

public class STNetDownloadRecord {

    private static String TAG = "SDK-STNetDownloadRecord";

    /**
     * 设备句柄
     */
    private STNetDevice mDevice;

    /**
     * 下载文件的句柄
     */
    private long mDownloadHandle;

    /**
     * @param device 在dvr_device基础下，产生新的句柄，不影响实时监控和回放的句柄
     */
    public STNetDownloadRecord(STNetDevice device) {
        mDevice = device;
    }

    /**
     * 下载录像文件
     *
     * @param devPath   录像文件：格式 “yyyy-MM-dd_HH_mm_ss.mp4”或者“record/yyyy-MM-dd_HH_mm_ss.mp4”
     * @param saveFile  保存路径：格式"/mnt/yyyy-MM-dd_HH_mm_ss.mp4"
     * @param startTime MP4的开始时间:格式：“yyyyMMddHHiiss
     * @param endTime   MP4的结束时间:格式：“yyyyMMddHHiiss
     * @return 0：成功   1：设备为空   2：参数为空
     */
    public int startDownloadRecordData(String devPath, String saveFile, String startTime, String endTime) {
        // The device is checked before the arguments, so a null device gives 1 even when devPath
        // or saveFile is also null.
        if (mDevice == null) {
            return 0x1;
        }

        // Only the two file names are required; a null startTime or endTime still lets the
        // download start.
        if (devPath == null || saveFile == null) {
            return 0x2;
        }

        HashMap requestData = new HashMap();
        HashMap param = new HashMap();
        param.put("HDEV", mDevice.getmDeviceHandle());
        param.put("DEVFILENAME", devPath);
        param.put("SAVEFILENAME", saveFile);

        // A null time is left out of PARAM entirely, so the command then carries no STARTTIME or
        // ENDTIME key.
        if (startTime != null) {
            param.put("STARTTIME", startTime);
        }

        if (endTime != null) {
            param.put("ENDTIME", endTime);
        }

        param.put("APPEND", 0);

        requestData.put("KEY", "DOWNLOADVIDEO");
        requestData.put("PARAM", param);

        String jsonCmd = new Gson().toJson(requestData);
        Long ulRet = new Long(0);
        Long ulSize = new Long(0);
        long startDownloadReturn = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, new byte[1024], new Long(1024), ulSize);
        // The handle is stored only on a 0 result; after a failed start the guards below keep
        // returning 1 unless an earlier start succeeded.
        if (0 == startDownloadReturn) {
            mDownloadHandle = ulRet;
        }
        STLogUtils.d(TAG, "startDownloadRecordData return = " + startDownloadReturn + "ulRet = " + ulRet);
        return (int) startDownloadReturn;
    }

    /**
     * 获取下载进度
     *
     * @return 0:成功，1:失败
     */
    public STResponseData getDownloadRecordDataProcess() {
        if (0L == mDownloadHandle) {
            // With no handle this returns code 1 with an empty byte array and a size of 0, without
            // calling the SDK.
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
        byte[] result = new byte[1024];
        Long bufferSize = new Long(1024);
        // The native call fills result with the progress data, which is handed to composeResStr
        // with the return code and the 1024 size.
        long ret = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, result, bufferSize, ulSize);
        STLogUtils.d(TAG, "getDownloadRecordDataProcess return = " + ret + "ulRet = " + ulRet);
        return STResponseData.composeResStr(ret, result, bufferSize);
    }

    /**
     * 停止下载
     *
     * @return 0:停止下载成功  1:下载句柄为空
     */
    public int stopDownloadRecordData() {
        // Returns 1 when no start has succeeded, so STOPCOMMAND is never sent with a zero handle.
        if (0L == mDownloadHandle) {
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
        long stopDownloadReturn = RMNetSDK.NAPIJsonCommand(jsonCmd, ulRet, new byte[1024], new Long(1024), ulSize);
        STLogUtils.d(TAG, "stopDownloadRecordData return = " + stopDownloadReturn + "ulRet = " + ulRet);
        return (int) stopDownloadReturn;
    }
}
