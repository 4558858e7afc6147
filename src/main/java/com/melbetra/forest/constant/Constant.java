/*
 * Holds app-wide constants: flags for video and track playback, the track timeline refresh period,
 * the external storage root path, a debug switch, push message names, and one mutable foreground
 * flag. The storage path is read from Environment once, when the class loads.
 */
package com.melbetra.forest.constant;

import android.os.Environment;

import java.io.File;

public class Constant {

    /**********************************回放常量**********************************/
    /**
     * 视频回放标识
     */
    public static final int REALBACK_VIDEO = 0;

    /**
     * 轨迹回放标识
     */
    public static final int REALBACK_TRACK = 1;

    /**
     * 轨迹回放时间轴的刷新时间
     */
    public static final int PLAYBACK_MOVE_PERIOD = 5;

    /**********************************配置常量**********************************/
    /**
     * 外部存储根目录
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 外部存储根目录（带分隔符）
     */
    public static final String SDCARD_ROOT_PATH = ROOT_PATH + File.separator;

    /**
     * true:开启调试
     */
    public static final boolean debug = false;

    /*****************************极光推送常量**********************************/

    public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.MESSAGE_RECEIVED_ACTION";

    /**
     * Key name for the message text, grouped with the push broadcast action above.
     */
    public static final String KEY_MESSAGE = "message";

    /**
     * Key name for the extras that come with a push message.
     */
    public static final String KEY_EXTRAS = "extras";

    /**
     * true:前台运行
     */
    public static boolean isForeground = false;
}
