/*
 * Controls live video for one network device by sending JSON commands of the form {"KEY":...,
 * "PARAM":{...}} through RMNetSDK.NAPIJsonCommand and returning its status. A private openStream
 * does the real work for all four public overloads. It records the render surface pointer, channel
 * and stream type, then stores the play handle and decoder tag. Later calls send these back, so
 * they depend on openStream having run first: surface switching, stream switching, pause, sound,
 * local recording, snapshots and closeStream. closeStream always clears the play handle. It clears
 * the decoder tag only when pPrivate compares equal to zero after the call.
 */
package com.symetia.netstream;

import android.util.Log;

import com.google.gson.Gson;
import com.symetia.common.STEnumType;
import com.symetia.common.STEnumType.STRotateType;
import com.symetia.common.STEnumType.STStreamType;
import com.symetia.common.STLogUtils;
import com.symetia.common.STPublicFunction;
import com.symetia.common.STResponseData;
import com.symetia.common.STVideoDecodeType;
import com.symetia.decode.NativeOpenGLView;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmiddleware.RMNetSDK;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoding stream type, turned on and off
 */
public class STNetStream implements STNetStreamCallback {
    /**
     * Log tag: "SDK-" followed by the simple class name.
     */
    private static final String TAG = "SDK-" + STNetStream.class.getSimpleName();
    /**
     * Supplies the device handle sent as HDEV; a zero handle makes openStream refuse with 1.
     */
    private STNetDevice mNetDevice;

    /**
     * Play handle taken from pulRet after REALPLAY and sent as HPLAY by most commands; closeStream
     * refuses when it is 0 and always resets it to 0.
     */
    private long mStreamHandle;
    /**
     * Stream type last passed to openStream or last switched to successfully; null until
     * openStream runs, and switchStream compares against it.
     */
    private STEnumType.STStreamType mSTStreamType = null;

    /**
     * Decoder tag (pass this tag to RnsMSG)
     */
    private long mDecode = 0;
    /**
     * display tag
     */
    private long mViewPointTag = 0L;
    /**
     * Current channel
     */
    private int mChannel = -1;

    /**
     * Construction method
     *
     * @param netDevice Network device
     */
    public STNetStream(STNetDevice netDevice) {
        // The device may be null; openStream and closeStream check for that and return 1.
        this.mNetDevice = netDevice;
    }

    /*******************************OPEN_STREAM************************************/
    // 一键播放，全屏播放，单屏播放，都可以用
    public int openStream(int channel, STStreamType streamType, NativeSurfaceView nativeSurfaceView) {
        // Surface path: useOpenGL is false and openGLChannel is -1. A null view gives pointer 0,
        // which later makes switchStream, startRecord, stopRecord and grabLocalPicture refuse.
        long surfacePoint = nativeSurfaceView != null ? nativeSurfaceView.getNativePoint() : 0L; // 获取surface内存地址，服务器一键四屏可以这样传入
        return openStream(channel, streamType, surfacePoint, false, -1, STRotateType.NOMAL, false);
    }


    // 车机解码
    public int openStream(int channel, STStreamType streamType, NativeOpenGLView nativeOpenGLView, int openGLChannel) {
        // OpenGL path: useOpenGL true adds OPENGLCHANNEL to the command. Defaults are NOMAL
        // rotation and no mirror.
        long surfacePoint = nativeOpenGLView != null ? nativeOpenGLView.getNativePoint() : 0L; // 获取opengl内存地址，车机四屏播放可以这样传入
        return openStream(channel, streamType, surfacePoint, true, openGLChannel, STRotateType.NOMAL, false);
    }

    // 一键播放，全屏播放，单屏播放，都可以用
    public int openStream(int channel, STStreamType streamType, NativeSurfaceView nativeSurfaceView, STRotateType rotateType, boolean isMirror) {
        // Same as the three-argument surface overload, but with caller-chosen rotation and
        // mirroring.
        long surfacePoint = nativeSurfaceView != null ? nativeSurfaceView.getNativePoint() : 0L; // 获取surface内存地址，服务器一键四屏可以这样传入
        return openStream(channel, streamType, surfacePoint, false, -1, rotateType, isMirror);
    }

    // 车机解码
    public int openStream(int channel, STStreamType streamType, NativeOpenGLView nativeOpenGLView, int openGLChannel, STRotateType rotateType, boolean isMirror) {
        // Same as the four-argument OpenGL overload, but with caller-chosen rotation and
        // mirroring.
        long surfacePoint = nativeOpenGLView != null ? nativeOpenGLView.getNativePoint() : 0L; // 获取opengl内存地址，车机四屏播放可以这样传入
        return openStream(channel, streamType, surfacePoint, true, openGLChannel, rotateType, isMirror);
    }


    /**
     * 打开视频流
     *
     * @param channel       播放通道号
     * @param streamType    pro:主码流，sub:子码流
     * @param surfacePoint  pro:服务器解码播放句柄，sub:车机解码，NativeOpenGLView多通道 isUseOpenGL  true
     * @param useOpenGL     是否用车机硬解进行播放 true车机opengl，FALSE服务器解码播放
     * @param openGLChannel 车机播放的通道号，一般0 1 2 3
     * @param rotateType    旋转的角度
     * @param isMirror      是否镜像
     * @return 是否打开成功
     */

    private int openStream(int channel, STStreamType streamType, long surfacePoint, boolean useOpenGL, int openGLChannel, STRotateType rotateType, boolean isMirror) {
        // Both guards return 1 before any field changes, so a refused call leaves earlier stream
        // state intact.
        if (mNetDevice == null) {
            STLogUtils.e(TAG, "NetDevice ------>>>is null error.");
            return 1;
        }
        if (0 == mNetDevice.getmDeviceHandle()) {
            STLogUtils.e(TAG, "NetDevice ------>>>not connect error.");
            return 1;
        }

        // Surface and channel are stored before the command is sent, so they keep the new values
        // even when REALPLAY fails.
        mViewPointTag = surfacePoint;
        mChannel = channel;

        Log.v(TAG, STPublicFunction._FUNC_());
        if (mNetDevice == null) {
            return 1;
        }
        mSTStreamType = streamType;
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("HDEV", mNetDevice.getmDeviceHandle());
        map2.put("CHANNEL", channel);
        map2.put("STREAMTYPE", streamType.getValue());
        map2.put("HWND", 4);
        // 如果视频渲染的surface不能重复，生成唯一标识符并保存，这个参数就是
        map2.put("USERDATA", surfacePoint);
        // OPENGLCHANNEL is present only for the OpenGL overloads; surface calls omit the key
        // entirely.
        if (useOpenGL) {
            // 车机解码用
            map2.put("OPENGLCHANNEL", openGLChannel);
        }

        int rotateValue = 0;
        // ROTATE is a bitmask with one bit at the rotation index, plus bit 3 for mirroring. For
        // example, rotation value 2 with mirror gives (1<<2)|(1<<3) = 4|8 = 12, and value 0
        // without mirror gives 1.
        rotateValue = rotateValue | (1 << rotateType.getValue());//进行左移，逐位获取，0,1,2,3 分别表示 0，90，180，270.
        if (isMirror) {
            rotateValue = rotateValue | (1 << 3);//第3位表示镜像
        }
        STLogUtils.d(TAG, "rotate value = " + rotateValue);
        map2.put("ROTATE", rotateValue);
        // Decode type comes from the global STVideoDecodeType setting, not from an argument.
        map2.put("DECODETYPE", STVideoDecodeType.getDecodeType().getValue());
        map.put("KEY", "REALPLAY");
        map.put("PARAM", map2);

        //预览,发送解码器接口，同时将视频数据传入解码器解码显示
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        // The response buffer is 1024 bytes, and a fresh Long(1024) is passed as its length.
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, new Long(1024), pPrivate);
        // Play handle is read from pulRet after the native call and used as HPLAY from here on.
        mStreamHandle = pulRet;
        Log.d(TAG, "return  " + resStr[0] + " " + resStr[1] + " " + resStr[2] + " " + resStr[3] + " " + resStr[4] + " " + resStr[5] + " " + resStr[6] + " " + resStr[7]);
        // Decoder tag is built from the leading response bytes by STPublicFunction.bytesToLong;
        // the log line above prints the first eight of them.
        mDecode = STPublicFunction.bytesToLong(resStr);
        Log.d(TAG, "openStream mDecode = " + mDecode);
        Log.d(TAG, "openStream return = " + ret + " DevHandle = " + pulRet);
        // Native status is narrowed to int; zero is treated as success elsewhere in this class.
        return (int) ret;
    }

    /******************切换渲染view相关方法 start******************/
    private int switchSurface(NativeSurfaceView nativeSurfaceView, int rotateType, boolean isMirror) {
        // Returns -1 for a null view, and also further down when no decoder tag exists yet.
        if (nativeSurfaceView == null) return -1;
        // The new surface pointer is stored even when mDecode is 0 and nothing is sent, so later
        // guards on mViewPointTag see this view.
        mViewPointTag = nativeSurfaceView != null ? nativeSurfaceView.getNativePoint() : 0L;
        if (mDecode != 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("KEY", "REALPLAYSWITCHSURFACE");
            // Unlike openStream, USERDATA here carries the decoder tag and sits at the top level
            // beside SURFACE, with no PARAM object.
            map.put("USERDATA", mDecode);
            map.put("SURFACE", mViewPointTag);
            int rotateValue = 0;
            //进行左移，逐位获取，0,1,2,3 分别表示 0，90，180，270.
            rotateValue = rotateValue | (1 << rotateType);
            if (isMirror) {
                //第3位表示镜像
                rotateValue = rotateValue | (1 << 3);
            }
            map.put("ROTATE", rotateValue);
            String str = new Gson().toJson(map);
            Long pulRet = new Long(0);
            Long pPrivate = new Long(0);
            byte[] resStr = new byte[1024];
            long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, new Long(1024), pPrivate);
            Log.i(TAG, "switchSurface return = " + ret);
            return (int) ret;
        }
        return -1;
    }

    /**
     * 切换渲染view参数（旋转角度，镜像）
     *
     * @param nativeSurfaceView 需要切换的surfaceView
     * @param rotateType        渲染角度 预览0,90,180,270
     * @param flip              是否镜像
     * @return 接口返回值
     */

    public int switchSurface(NativeSurfaceView nativeSurfaceView, STRotateType rotateType, boolean flip) {
        // Unwraps the enum to its int value for the private overload.
        return switchSurface(nativeSurfaceView, rotateType.getValue(), flip);
    }

    /**
     * Switches the view with no rotation (bit 0, ROTATE = 1) and no mirror.
     */
    public int switchSurface(NativeSurfaceView nativeSurfaceView) {
        return switchSurface(nativeSurfaceView, 0, false);
    }

    /******************切换渲染view相关方法 end******************/

    public int closeStream() {
        Log.v(TAG, STPublicFunction._FUNC_());
        if (mNetDevice == null) {
            return 1;
        }
        // A second closeStream returns 1 here, because the first one left the handle at 0.
        if (0 == mStreamHandle) {
            return 1;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("HPLAY", mStreamHandle);
        map.put("KEY", "REALPLAYSTOP");
        map.put("PARAM", map2);
        // The decoder tag goes at the top level as USERDATA, next to PARAM.
        map.put("USERDATA", mDecode);
        // sdk关闭预览
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, new Long(1024), pPrivate);
        mStreamHandle = pulRet;
        // The decoder tag is dropped only when pPrivate is zero after the call; otherwise it is
        // kept, and switchSurface can still use it.
        if (pPrivate == 0) {
            mDecode = 0;
        }
        Log.i(TAG, "closeStream return = " + ret + " DevHandle = " + pulRet);
        // The handle is cleared whatever ret is, so even a failed stop leaves this object without
        // a play handle.
        mStreamHandle = 0;
        return (int) ret;
    }

    /**
     * 切换主次码流
     *
     * @param streamType 码流类型
     * @return 返回0表示成功其他表示失败
     */
    public int switchStream(STStreamType streamType) {
        // Needs a non-zero surface pointer from openStream or switchSurface; otherwise returns -1.
        if (0 == mViewPointTag) {
            return -1;
        }
        Log.v(TAG, STPublicFunction._FUNC_());
        // Requesting the current type returns 0 without any native call.
        if (mSTStreamType != null && streamType == mSTStreamType) {
            Log.d(TAG, "传值" + streamType + "mSTStreamType" + mSTStreamType);
            return 0;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        // The current play handle is sent without a zero check.
        map2.put("HPLAY", mStreamHandle);
        map2.put("STREAMTYPE", streamType.getValue());
        map.put("KEY", "REALPLAYSWITCHSTREAM");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        Long resStrLen = new Long(1024);
        Log.d(TAG, "down data = " + str);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, resStrLen, pPrivate);
        // The stored type is updated only when the switch succeeds.
        if (ret == 0) {
            mSTStreamType = streamType;
        }
        Log.d(TAG, "switchStream return = " + ret + "pulRet = " + pulRet);
        return (int) ret;
    }

    /**
     * 打开声音
     *
     * @return 是否成功
     */
    public int openSound() {
        // Delegates to setSound with VALUE 1.
        return setSound(1);
    }

    /**
     * 关闭声音
     *
     * @return 是否成功
     */
    public int closeSound() {
        // Delegates to setSound with VALUE 0.
        return setSound(0);
    }

    /**
     * 暂停/播放视频流
     *
     * @param isPause true 暂停，false 播放
     * @return 是否成功
     */
    public int pauseStream(boolean isPause) {
        // No state checks: before openStream the command carries handle 0 and decoder tag 0.
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("HPLAY", mStreamHandle); //视频播放句柄
        map2.put("VAL", isPause ? 1 : 0);//0:播放1:暂停

        map.put("USERDATA", mDecode);
        map.put("KEY", "REALPLAYPAUSE");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, new Long(1024), pPrivate);
        Log.d(TAG, "pauseStream return = " + ret + "pulRet = " + pulRet);
        return (int) ret;
    }

    /**
     * Returns a response with status -1 when no channel or surface is set, or when filePath is not
     * an existing directory. On success it returns the native response buffer; on failure it
     * returns the native code with empty data.
     */
    public STResponseData grabLocalPicture(String filePath) {
        if (-1 == mChannel) {
            return STResponseData.composeResStr(-1, "".getBytes(), 0L);
        }
        if (0 == mViewPointTag) {
            return STResponseData.composeResStr(-1, "".getBytes(), 0L);
        }
        // new File throws NullPointerException for a null path, so filePath must be non-null.
        File fle = new File(filePath);//文件夹名称
        if (fle.exists() && fle.isDirectory()) {//判断是否存在该文件夹,是文件夹
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("HPLAY", mStreamHandle);//预览视频播放句柄
            map2.put("CH", mChannel);//通道
            map2.put("DIR", filePath);//存放路径（文件夹）
            map2.put("USERDATA", mDecode);
            map.put("KEY", "GRABREALPLAYPIC");
            map.put("PARAM", map2);
            String str = new Gson().toJson(map);
            Long pulRet = new Long(0);
            Long pPrivate = new Long(0);
            byte[] resStr = new byte[1024];
            Long resStrLen = new Long(1024);
            long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, resStrLen, pPrivate);
            Log.d(TAG, "grabLocalPicture return = " + ret + "pulRet = " + pulRet);
            // Native status above zero or below zero both go to the empty-data branch; only
            // exactly 0 returns resStr with resStrLen.
            return ret == 0 ? STResponseData.composeResStr(ret, resStr, resStrLen) :
                    STResponseData.composeResStr((int) ret, "".getBytes(), 0L);
        }
        return STResponseData.composeResStr(-1, "".getBytes(), 0L);
    }

    /**
     * 打开/关闭声音
     *
     * @param isOpen 1=打开声音,0=关闭声音
     * @return 是否成功
     */
    private int setSound(int isOpen) {
        // Sends mChannel and mStreamHandle as they are; before openStream these are -1 and 0.
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("VALUE", isOpen); //0:关闭,1:打开
        map2.put("CHANNEL", mChannel); //通道号
        map2.put("HPLAY", mStreamHandle); // 视频播放句柄
        map.put("KEY", "SETSOUND");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, new Long(1024), pPrivate);
        Log.d(TAG, "setSound return = " + ret + "pulRet = " + pulRet);
        return (int) ret;
    }

    /**
     * 开始本地录屏,一直录制,直到调用stopRecord()函数才停止
     *
     * @param filepath 本地存放路径（文件）
     * @return 是否成功
     */
    public int startRecord(String filepath) {
        // Returns 1 until openStream has set a channel and a non-zero surface pointer. FILENAME is
        // a file path, unlike the directory that grabLocalPicture expects.
        if (-1 == mChannel) {
            return 1;
        }
        if (0 == mViewPointTag) {
            return 1;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("HPLAY", mStreamHandle); //预览视频播放句柄
        map2.put("FILENAME", filepath); //存放路径（文件）
        map.put("KEY", "RECORDSTART");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, new Long(1024), pPrivate);
        Log.d(TAG, "StartRecord return = " + ret + "pulRet = " + pulRet);
        return (int) ret;
    }

    /**
     * 停止本地录屏
     *
     * @return 是否成功
     */
    public int stopRecord() {
        // Uses the same guards as startRecord; sends only the play handle.
        if (-1 == mChannel) {
            return 1;
        }
        if (0 == mViewPointTag) {
            return 1;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("HPLAY", mStreamHandle); // 预览视频播放句柄
        map.put("KEY", "RECORDSTOP");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, new Long(1024), pPrivate);
        Log.d(TAG, "stopRecord return = " + ret + "pulRet = " + pulRet);
        return (int) ret;
    }


    /**
     * Forwards to RMNetSDK's static registration, so the callback does not have to be this
     * instance.
     */
    public void registerPlaybackMsgCallback(STNetStreamCallback netPlaybackCallback) {
        RMNetSDK.registerStreamMsgCallback(netPlaybackCallback);
    }

    public void unregisterPlaybackMsgCallback(STNetStreamCallback netPlaybackCallback) {
        RMNetSDK.unregisterStreamMsgCallback(netPlaybackCallback);
    }

    /**
     * Ignores every message; this instance reacts to nothing even if it is registered.
     */
    @Override
    public void netstreamCallback(STNetDevMsgType netDeviceMsgType, byte[] data, int length, int handleID) {

    }
}
