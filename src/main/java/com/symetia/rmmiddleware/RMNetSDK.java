/*
 * Bridges a native library to Java listeners for device, stream and playback messages.
 * Initialising the class loads the library. Callers register listeners into three static lists,
 * and each dispatch method maps an incoming int code to an STNetDevMsgType and hands the data to
 * every listener of its kind. Each list is guarded by its own monitor, held both for registration
 * and for the whole dispatch loop, so registering from another thread waits until a dispatch in
 * progress finishes.
 */
package com.symetia.rmmiddleware;

import android.support.annotation.Nullable;

import com.symetia.common.STLogUtils;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netstream.STNetStreamCallback;

import java.util.ArrayList;
import java.util.List;

import static com.symetia.netdevice.devtype.STNetDevMsgType.*;

public class RMNetSDK {
    private static final String TAG = "SDK-RMNetSDK";
    static {
        // Runs once at class initialisation; the two native methods below need this library, and
        // if it cannot be found initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("rmmobilesdk");
    }
    /**
     * The listener lists are shared process-wide, and each list object is also the lock for its
     * own contents.
     */
    private static List<STNetDeviceCallback> mDevMsgListener = new ArrayList<>();
    private static List<STNetStreamCallback> mStreamMsgListener = new ArrayList<>();
    private static List<STNetPlaybackCallback> mPlaybackmsgListener = new ArrayList<>();

    /**
     * Adds the callback only if no equal listener is already present, so registering twice still
     * gives one delivery per message.
     */
    public static void registerDevMsgCallback(STNetDeviceCallback callback) {
        synchronized (mDevMsgListener) {
            if(!mDevMsgListener.contains(callback)){
                mDevMsgListener.add(callback);
            }
        }
    }

    /**
     * Removes the listener if present; a callback that was never registered is ignored.
     */
    public static void unregisterDevMsgCallback(STNetDeviceCallback callback) {
        synchronized (mDevMsgListener) {
            if(mDevMsgListener.contains(callback)){
                mDevMsgListener.remove(callback);
            }
        }
    }

    public static void registerStreamMsgCallback(STNetStreamCallback callback) {
        synchronized (mStreamMsgListener) {
            if(!mStreamMsgListener.contains(callback)){
                mStreamMsgListener.add(callback);
            }
        }
    }

    public static void unregisterStreamMsgCallback(STNetStreamCallback callback) {
        synchronized (mStreamMsgListener) {
            if(mStreamMsgListener.contains(callback)){
                mStreamMsgListener.remove(callback);
            }
        }
    }

    public static void registerPlaybackMsgCallback(STNetPlaybackCallback callback) {
        synchronized (mPlaybackmsgListener) {
            if(!mPlaybackmsgListener.contains(callback)){
                mPlaybackmsgListener.add(callback);
            }
        }
    }

    public static void unregisterPlaybackMsgCallback(STNetPlaybackCallback callback) {
        synchronized (mPlaybackmsgListener) {
            if(mPlaybackmsgListener.contains(callback)){
                mPlaybackmsgListener.remove(callback);
            }
        }
    }

    /**
     * Delivers a device message to each registered device listener in registration order and
     * always returns 0. When content is present it is logged as text decoded with the platform
     * default charset. Listeners receive the original byte array with len and source unchanged.
     */
    public static int deviceMsgCallbackFun(int msgType, byte[] content, int len, int source) {
        if (null != content && len > 0) {
            STLogUtils.d(TAG ,"return len = " + len + "   content = " + new String(content,0,len));
        }
        // Listeners run while this lock is held and the list is being iterated, so a device
        // listener must not register or unregister device listeners from inside its callback; null
        // entries are skipped.
        synchronized(mDevMsgListener) {
            STLogUtils.d(TAG, "deviceMsgCallbackFun------>>>MSG_TYPE = " + msgType);
            for (STNetDeviceCallback listener : mDevMsgListener) {
                if (null != listener) {
                    // Codes are tested in order and the first match wins. A code with no branch
                    // here, including NMSG_VIDEO_STATE_SUCCESS and NMSG_VIDEO_STATE_FAILED,
                    // reaches listeners as NMSG_OTHER_MSG. The result does not depend on the
                    // listener, so every listener sees the same type.
                    STNetDevMsgType type = NMSG_OTHER_MSG;
                    if (msgType == NMSG_VIDEO_STREAM.getValue()) {
                        type = NMSG_VIDEO_STREAM;
                    } else if (msgType == NMSG_JSON.getValue()) {
                        type = NMSG_JSON;
                    } else if (msgType == NMSG_DEV_OFFLINE.getValue()) {
                        type = NMSG_DEV_OFFLINE;
                    } else if (msgType == NMSG_DEV_CODE.getValue()) {
                        type = NMSG_DEV_CODE;
                    } else if (msgType == NMSG_FILE_HEAD.getValue()) {
                        type = NMSG_FILE_HEAD;
                    } else if (msgType == NMSG_DISCONNECT.getValue()) {
                        type = NMSG_DISCONNECT;
                    } else if (msgType == NMSG_PLAY_END.getValue()) {
                        type = NMSG_PLAY_END;
                    } else if (msgType == NMSG_KILL.getValue()) {
                        type = NMSG_KILL;
                    } else if (msgType == NMSG_SWITCH_STREAM.getValue()) {
                        type = NMSG_SWITCH_STREAM;
                    } else if (msgType == NMSG_DEV_ONLINE.getValue()) {
                        type = NMSG_DEV_ONLINE;
                    } else if (msgType == NMSG_BUFFERING.getValue()) {
                        type = NMSG_BUFFERING;
                    } else if (msgType == NMSG_PLAYING.getValue()) {
                        type = NMSG_PLAYING;
                    } else if (msgType == NMSG_REG_ONLINE.getValue()) {
                        type = NMSG_REG_ONLINE;
                    } else if (msgType == NMSG_REG_OFFLINE.getValue()) {
                        type = NMSG_REG_OFFLINE;
                    } else if (msgType == NMSG_TASK_STOP.getValue()) {
                        type = NMSG_TASK_STOP;
                    } else if (msgType == NMSG_YUV_DATA.getValue()) {
                        type = NMSG_YUV_DATA;
                    } else if (msgType == NMSG_TRANS_DATA.getValue()) {
                        type = NMSG_TRANS_DATA;
                    } else if (msgType == NMSG_TALK_BREAK.getValue()) {
                        type = NMSG_TALK_BREAK;
                    } else if (msgType == NMSG_TALK_START.getValue()) {
                        type = NMSG_TALK_START;
                    } else if (msgType == NMSG_TASK_COMPLTED.getValue()) {
                        type = NMSG_TASK_COMPLTED;
                    } else if (msgType == NMSG_STATUS_NOTIFY.getValue()) {
                        type = NMSG_STATUS_NOTIFY;
                    } else if (msgType == NMSG_TASK_FAILED.getValue()) {
                        type = NMSG_TASK_FAILED;
                    }
                    listener.deviceMsgCallback(type, content, len, source);
                }
            }
        }
        return 0;
    }

    /**
     * Delivers a stream message with its play handle to each stream listener. A null or empty
     * content is logged as an error but still dispatched, with content and len passed through as
     * received.
     */
    public static void streamMsgCallbackFun(int msgType, @Nullable byte[] content, int len, int PlayHandle) {
        String data = null;
        if (len > 0 && content != null) {
            data = new String(content, 0, len);
        } else {
            STLogUtils.e(TAG, "ERROR--->>>realPlayMessageCallback msg len is 0.");
        }
        STLogUtils.e(TAG, "realPlayDecodeMessageCallback ");

        // Same locking rule as the device list: a stream listener must not change the stream list
        // from inside netstreamCallback.
        synchronized (mStreamMsgListener) {
            for (STNetStreamCallback listener : mStreamMsgListener) {
                if (null != listener) {
                    // Same first-match mapping as the device dispatcher, with two extra
                    // video-state codes; unmatched codes become NMSG_OTHER_MSG.
                    STNetDevMsgType type = NMSG_OTHER_MSG;
                    if (msgType == NMSG_VIDEO_STREAM.getValue()) {
                        type = NMSG_VIDEO_STREAM;
                    } else if (msgType == NMSG_JSON.getValue()) {
                        type = NMSG_JSON;
                    } else if (msgType == NMSG_DEV_OFFLINE.getValue()) {
                        type = NMSG_DEV_OFFLINE;
                    } else if (msgType == NMSG_DEV_CODE.getValue()) {
                        type = NMSG_DEV_CODE;
                    } else if (msgType == NMSG_FILE_HEAD.getValue()) {
                        type = NMSG_FILE_HEAD;
                    } else if (msgType == NMSG_DISCONNECT.getValue()) {
                        type = NMSG_DISCONNECT;
                    } else if (msgType == NMSG_PLAY_END.getValue()) {
                        type = NMSG_PLAY_END;
                    } else if (msgType == NMSG_KILL.getValue()) {
                        type = NMSG_KILL;
                    } else if (msgType == NMSG_SWITCH_STREAM.getValue()) {
                        type = NMSG_SWITCH_STREAM;
                    } else if (msgType == NMSG_DEV_ONLINE.getValue()) {
                        type = NMSG_DEV_ONLINE;
                    } else if (msgType == NMSG_BUFFERING.getValue()) {
                        type = NMSG_BUFFERING;
                    } else if (msgType == NMSG_PLAYING.getValue()) {
                        type = NMSG_PLAYING;
                    } else if (msgType == NMSG_REG_ONLINE.getValue()) {
                        type = NMSG_REG_ONLINE;
                    } else if (msgType == NMSG_REG_OFFLINE.getValue()) {
                        type = NMSG_REG_OFFLINE;
                    } else if (msgType == NMSG_TASK_STOP.getValue()) {
                        type = NMSG_TASK_STOP;
                    } else if (msgType == NMSG_YUV_DATA.getValue()) {
                        type = NMSG_YUV_DATA;
                    } else if (msgType == NMSG_TRANS_DATA.getValue()) {
                        type = NMSG_TRANS_DATA;
                    } else if (msgType == NMSG_TALK_BREAK.getValue()) {
                        type = NMSG_TALK_BREAK;
                    } else if (msgType == NMSG_TALK_START.getValue()) {
                        type = NMSG_TALK_START;
                    } else if (msgType == NMSG_TASK_COMPLTED.getValue()) {
                        type = NMSG_TASK_COMPLTED;
                    } else if (msgType == NMSG_STATUS_NOTIFY.getValue()) {
                        type = NMSG_STATUS_NOTIFY;
                    } else if (msgType == NMSG_TASK_FAILED.getValue()) {
                        type = NMSG_TASK_FAILED;
                    }else if (msgType == NMSG_VIDEO_STATE_SUCCESS.getValue()){
                        type = NMSG_VIDEO_STATE_SUCCESS;
                    }else if (msgType == NMSG_VIDEO_STATE_FAILED.getValue()){
                        type = NMSG_VIDEO_STATE_FAILED;
                    }
                    if (null != listener) {
                        listener.netstreamCallback(type, content, len, PlayHandle);
                    }
                }
            }
        }

    }

    /**
     * Decodes the first len bytes as a default-charset string and passes it, with state and param,
     * to each playback listener, then returns 0. When len is zero or negative no listener is
     * called and the result is 1; for example, len 0 returns 1 without reading msg.
     */
    public static int playbackMsgCallbackFun(int state, byte[] msg, int len, int param) {
        String jsonStr;
        int ret;
        if (0 < len) {
            jsonStr = new String(msg, 0, len);
            // Decoding happens before the lock is taken, so registration only waits for the
            // listener loop itself.
            synchronized (mPlaybackmsgListener) {
                for (STNetPlaybackCallback listener : mPlaybackmsgListener) {
                    if (null != listener) {
                        listener.netPlaybackCallback(state, jsonStr, param);
                    }
                }
            }
            ret = 0;
        } else {
            ret = 1;
        }
        return ret;
    }

    /**
     * Native method that takes a root path and returns a String from the library loaded above.
     */
    public static native String LocalSearch(String strRootPath);

    /**
     * Native method that takes an IP string, a port, a JSON byte buffer with its length and an
     * event code, all numbers as boxed Long, and returns a long.
     */
    public static native long NAPIJsonCommand(String strIP, Long nPort, byte[] pJsonBuffer, Long nLen, Long nEvent);
}
