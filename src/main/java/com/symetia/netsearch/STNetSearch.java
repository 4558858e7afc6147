package com.symetia.netsearch;

import android.util.Log;

import com.google.gson.Gson;
import com.symetia.common.STCommanUtils;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.netdevice.STNetDevice;
import com.symetia.rmmiddleware.RMNetSDK;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Portal search
 */
public class STNetSearch {

    /**
     * Every log line from this class is tagged with this prefix and the simple class name.
     */
    private final String TAG = "SDK-" + STNetSearch.class.getSimpleName();

    /**
     * Every query reads the device handle from here at call time, so a device that connects after
     * construction is still picked up.
     */
    private STNetDevice mNetDevice;

    /**
     * Construction method
     *
     * @param netDevice net devive
     */
    public STNetSearch(STNetDevice netDevice) {
        // The device is kept by reference, and each query checks its handle again when it is
        // called.
        this.mNetDevice = netDevice;
    }

    /**
     * Query all monthly online data (return data saved by year, month and day)
     * （Note: return json format data, json[year][month][day] == 1 indicates this month effective）
     *
     * @param ch         Channel
     * @param streamtype Streamtype
     * @return reponse data
     */
    public STResponseData searchAllCalendar(int ch, STEnumType.STStreamType streamtype) {

        // A handle of 0 means the device is not connected, so the method returns code 1 with an
        // empty payload and never calls the native command.
        if (0 == mNetDevice.getmDeviceHandle()) {
            return STResponseData.composeResStr(1, "".getBytes(), new Long(0));
        }
        // The reply buffer is 100 * 1024 = 102400 bytes, and the same number is passed as the
        // length so the native side knows the capacity.
        final int size = 100 * 1024;
        // The request is nested as {"KEY":..., "PARAM":{...}}, with the command name in KEY and
        // its arguments in PARAM.
        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        // HDEV carries the device handle, which the check above has already proved is non-zero.
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        map2.put("CHANNEL", ch);
        map2.put("STREAMTYPE", streamtype.getValue());
        map.put("KEY", "SEARCHALL");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[size];
        Long responseLen = new Long(size);
        // The reply bytes are written into resStr, and ret is the command's result code.
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        Log.d(TAG, "return = " + ret + "pulRet = " + pulRet);
        // The buffer, its length and the result code are passed on to the response together, so
        // the caller receives the raw JSON reply.
        return STResponseData.composeResStr(ret, resStr, responseLen);
    }

    /**
     * Query monthly online data (return data saved by year, month and day)
     * （Note: return json format data, json[year][month][day] == 1 indicates this month effective）
     * 按月查询在线数据（返回数据为 年月日 格式保存）
     * （注意:返回json 格式数据，json[year][month][day] == 1 表示该月有数据）
     *
     * @param ch         查询的通道
     * @param streamtype 录像流类型
     * @param year       查询的年
     * @param month      查询的月
     * @return 返回指定通道该月 在线录像数据json
     * <p>
     * //返回参数规范示例如下：
     * <p>
     * {"KEY":"SEARCHMONTH","PARAM":{"HDEV":1588859389888,"CHANNEL":1,"STREAMTYPE":0,"YEAR":2019,"MONTH":1,"ALL":[1,0,1,0],"EVENT":[1,0,1,0],"MANUAL":[0,0,0,0]}}
     * 说明
     * 通道号CHANNEL:1  录像类型STREAMTYPE:0(0:主码流，1:子码流，关于码流类型下面有更详细具体的说明)
     * 2019-01-01为第一天映射为ALL中的第一位的值，2019-02-01为第二天映射为ALL中的第二位的值……依次类推
     * 例如这个例子中查询的是2019年1月份录像的数据
     * ALL(所有录像):1,0,1,0中的第一个1代表1号有录像，而1号的录像为所有录像中的数据，
     * EVENT(事件录像):1,0,1,0中的第一个1代表1号有事件录像
     * MANUAL(手动录像):0,0,0,0中的第一个0代表1号没有手动录像
     */
    public STResponseData searchCalendarByMonth(int ch, STEnumType.STStreamType streamtype, int year, int month) {

        // This is the same not-connected guard: code 1 with an empty payload and no native call.
        if (0 == mNetDevice.getmDeviceHandle()) {
            return STResponseData.composeResStr(1, "".getBytes(), new Long(0));
        }

        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        map2.put("CHANNEL", ch);
        map2.put("STREAMTYPE", streamtype.getValue());
        map2.put("YEAR", year);
        map2.put("MONTH", month);
        map.put("KEY", "SEARCHMONTH");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        // The reply buffer is 102400 bytes, the same size as the other calendar queries.
        byte[] resStr = new byte[1024 * 100];
        Long responseLen = new Long(100 * 1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        // The reply is decoded as a string from the first responseLen bytes, and only for the log
        // line below.
        String result = new String(resStr, 0, responseLen.intValue());
        Log.i(TAG, "searchCalendarByMonth return = " + ret + "resStr = " + result + "responseLen.intValue = " + responseLen.intValue());
        return STResponseData.composeResStr(ret, resStr, responseLen);
    }

    /**
     * Search the online data of a selected year, month and disk type
     *
     * @param ch         channel
     * @param streamtype Main/sub stream type
     * @param year       year
     * @param month      month
     * @param diskType   disk type
     * @return Online data of specified channel
     */
    public STResponseData searchCalendarByMonthEx(long ch, STEnumType.STStreamType streamtype,
                                                  int year, int month, STSearchDiskType diskType){
        // This is the same not-connected guard: code 1 with an empty payload.
        if (0 == mNetDevice.getmDeviceHandle()) {
            return STResponseData.composeResStr(1, "".getBytes(), new Long(0));
        }

        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        // The channel is a long here, whereas the non-Ex queries take an int.
        map2.put("CHANNEL", ch);
        map2.put("STREAMTYPE", streamtype.getValue());
        map2.put("YEAR", year);
        map2.put("MONTH", month);
        // DISKTYPE is sent as the enum value plus one, so a disk type whose value is 0 goes out as
        // 1.
        map2.put("DISKTYPE", diskType.getValue() + 1);
        // This command has the same shape as SEARCHMONTH, with the extra DISKTYPE field.
        map.put("KEY", "SEARCHMONTHEX");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024 * 100];
        Long responseLen = new Long(100 * 1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        String result = new String(resStr, 0, responseLen.intValue());
        Log.i(TAG, "searchCalendarByMonthEx return = " + ret + "resStr = " + result + "responseLen.intValue = " + responseLen.intValue());
        return STResponseData.composeResStr(ret, resStr, responseLen);
    }

    /**
     * Online list query (return the list of one day according to the day)
     * （查询（按天）返回一天的列表）
     *
     * @param ch         通道
     * @param streamtype 录像流类型
     * @param starttime  具体时间（作为开始时间查询，例如 2015-06-22 10:20:12）
     * @param endtime    具体时间（作为结束时间查询，例如 2015-06-22 15:30:20）
     * @return 成功/失败
     * <p>
     * //返回参数规范示例如下：
     * <p>
     * {"KEY":"SEARCHDAY","PARAM":{"HDEV":1588859389888,"CHANNEL":0,"STREAMTYPE":0,"STARTTIME":"2019-01-01 08:18:27","ENDTIME":"2019-01-30 23:59:56" ,"BEGINTIMESTAMP":1546272867,"ENIDTIMESTAMP":1548863996,”COUNT”:3，"DATA":[[1546272867,1546272888,1,3],[1546272975,1546272995,1,3],[1546273024,1546273036,1,3]]}}
     * 说明:
     * {”NAME":”/mnt/sda1/3/2014_06_23/0/20140623033203_20140623033218_1_0.264" ,"STARTTIME":1403506323,"ENDTIME":1403506338,"RECTYPE":1,"FILETYPE":0},
     * 其中NAME:文件名
     * STARTTIME 文件中数据开始时间
     * ENDTIME   文件中数据结束时间
     * RECTYPE:  文件录像类型：1：普通录像
     * 2：移动录像
     * 3：报警录像
     * 4：USB手动录像
     * FILETYPE 文件类型 0：.264文件
     * 1：JPG图片
     */
    public STResponseData searchFilelistByDay(int ch, STEnumType.STStreamType streamtype, String starttime, String endtime) {

        // This is the same not-connected guard: code 1 with an empty payload.
        if (0 == mNetDevice.getmDeviceHandle()) {
            return STResponseData.composeResStr(1, "".getBytes(), new Long(0));
        }

        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        map2.put("CHANNEL", ch);
        map2.put("STREAMTYPE", streamtype.getValue());
        // The start and end times are sent as the strings given by the caller, with no conversion,
        // in the form shown in the parameter docs.
        map2.put("STARTTIME", starttime);
        map2.put("ENDTIME", endtime);
        map.put("KEY", "SEARCHDAY");
        map.put("PARAM", map2);

        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024 * 100];
        Long responseLen = new Long(100 * 1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        // This string is built from the reply and then discarded.
        new String(resStr, 0, responseLen.intValue());

        Log.d(TAG, "searchFilelistByDay return = " + ret + "pulRet = " + pulRet);
        return STResponseData.composeResStr(ret, resStr, responseLen);
    }

    /**
     * Query the list within a day based on the disk type
     *
     * @param ch         channel
     * @param streamtype Main/sub stream type
     * @param starttime  start time
     * @param endtime    End time
     * @param diskType   disk type
     * @return Online data of specified channel
     */
    public STResponseData searchFilelistByDayEx(long ch, STEnumType.STStreamType streamtype,
                                                String starttime, String endtime, STSearchDiskType diskType) {

        // This is the same not-connected guard: code 1 with an empty payload.
        if (0 == mNetDevice.getmDeviceHandle()) {
            return STResponseData.composeResStr(1, "".getBytes(), new Long(0));
        }

        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        map2.put("CHANNEL", ch);
        map2.put("STREAMTYPE", streamtype.getValue());
        map2.put("STARTTIME", starttime);
        map2.put("ENDTIME", endtime);
        // DISKTYPE is offset by one here in the same way as in searchCalendarByMonthEx.
        map2.put("DISKTYPE", diskType.getValue() + 1);
        map.put("KEY", "SEARCHDAYEX");
        map.put("PARAM", map2);

        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024 * 100];
        Long responseLen = new Long(100 * 1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        // This string is built from the reply and then discarded.
        new String(resStr, 0, responseLen.intValue());

        Log.d(TAG, "searchFilelistByDayEx return = " + ret + "pulRet = " + pulRet);
        return STResponseData.composeResStr(ret, resStr, responseLen);
    }

    /**
     * Query online data (return data saved by year, month and day) according to the month
     *
     * @param recordtype Search file type
     * @param datatype   Search file type
     * @param searchmode Search mode:0：And,1：Or,2：Single,3：Non,4：Other
     * @param starttime  Start Time
     * @param endtime    End time
     * @return success：MSG_SIGNALING_SUCCESS failure：error code
     */
    public STResponseData searchMVSPCalendarByMonth(int recordtype, int datatype, int searchmode, String starttime, String endtime) {

        // This is the same not-connected guard: code 1 with an empty payload.
        if (0 == mNetDevice.getmDeviceHandle()) {
            return STResponseData.composeResStr(1, "".getBytes(), new Long(0));
        }

        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        // Record type, data type and search mode are passed through unchecked, and searchmode
        // follows the 0 to 4 meanings listed above.
        map2.put("RECORDTYPE", recordtype);
        map2.put("DATATYPE", datatype);
        map2.put("SEARCHMODE", searchmode);
        // The times go out as strings here, while the by-day MVSP query converts them to
        // timestamps first.
        map2.put("STARTTIME", starttime);
        map2.put("ENDTIME", endtime);
        map.put("KEY", "MVSPSEARCHMONTH");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024 * 100];
        Long responseLen = new Long(100 * 1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        String result = new String(resStr, 0, responseLen.intValue());
        Log.i(TAG, "searchMVSPCalendarByMonth return = " + ret + "resStr = " + result + "responseLen.intValue = " + responseLen.intValue());
        return STResponseData.composeResStr(ret, resStr, responseLen);
    }

    /**
     * Online list query (return the list of one day according to the day)
     *
     * @param ch         channel
     * @param recordtype Search file type
     * @param datatype   Search file type
     * @param searchmode Search mode:0：And,1：Or,2：Single,3：Non,4：Other
     * @param starttime  Start Time
     * @param endtime    End time
     * @return success：MSG_SIGNALING_SUCCESS failure：error code
     */
    public STResponseData searchMVSPCalendarByDay(int ch, int recordtype, int datatype, int searchmode, String starttime, String endtime) {

        // This is the same not-connected guard: code 1 with an empty payload.
        if (0 == mNetDevice.getmDeviceHandle()) {
            return STResponseData.composeResStr(1, "".getBytes(), new Long(0));
        }

        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        // The channel goes under the key "CHA" in this command, not "CHANNEL".
        map2.put("CHA", ch);
        map2.put("RECORDTYPE", recordtype);
        map2.put("DATATYPE", datatype);
        map2.put("SEARCHMODE", searchmode);
        try {
            // Convert the date strings to time stamps
            starttime = STCommanUtils.dateToStamp(starttime);
            // Both strings are reassigned in place, so from here on they hold timestamps rather
            // than dates.
            endtime = STCommanUtils.dateToStamp(endtime);
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that cannot be parsed returns code 2 with an empty payload, so callers can
            // tell it apart from the not-connected code 1.
            return STResponseData.composeResStr(2, "".getBytes(), new Long(0));
        }
        map2.put("STARTTIME", starttime);
        map2.put("ENDTIME", endtime);
        map.put("KEY", "MVSPSEARCHDAY");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024 * 100];
        Long responseLen = new Long(100 * 1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        String result = new String(resStr, 0, responseLen.intValue());
        Log.i(TAG, "searchMVSPCalendarByDay return = " + ret + "resStr = " + result + "responseLen.intValue = " + responseLen.intValue());
        return STResponseData.composeResStr(ret, resStr, responseLen);
    }

}
