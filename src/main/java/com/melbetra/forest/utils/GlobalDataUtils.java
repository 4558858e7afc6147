/*
 * Holds process-wide session state shared across screens: login details, the server address, video
 * and channel settings, and a few flags. All of it is reached through one instance created when
 * the class loads. Members are plain getters and setters with no synchronization beyond the
 * volatile instance reference, and lists and maps are stored and handed out by reference. recycle
 * resets only part of this state; the rest persists until overwritten.
 */
package com.melbetra.forest.utils;

import com.baidu.mapapi.map.Marker;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.video.base.entity.VideoFrameType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用于保存Config中无关的信息
 *
 */
public class GlobalDataUtils {

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static volatile GlobalDataUtils instance = new GlobalDataUtils();

    /**
     * 是否已经退出登录
     */
    public boolean islogout = false;

    /**
     * recycle sets this to null, and nothing here recreates it.
     */
    private Map<String, Marker> mMarkerHashMap = new ConcurrentHashMap<>();

    /**
     * Null until setIsOpenStreamTag is called; the setter stores the caller's map itself.
     */
    private Map<Integer, Boolean> isOpenStreamTag;

    private String mServerIP;

    private String mUserName;

    /**
     * Starts at -1 until setVideoTime stores a value.
     */
    private int mVideoTime = -1;

    /**
     * setLoginList replaces this with the caller's own list, and getLoginList returns it directly,
     * so changes made on either side are shared.
     */
    private List<ServerEntity> loginList = new ArrayList<>();

    private int focusChannel;
    private int userId;

    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP_FOUR;

    /**
     * 底部多余高度
     */
    public static int sBottomHeight;

    private boolean isSingleCenterServer = false;

    private boolean isShowCheckbox = true;

    private GlobalDataUtils() {
    }


    public static GlobalDataUtils getInstance() {
        return instance;
    }

    public Map<Integer, Boolean> getIsOpenStreamTag() {
        return isOpenStreamTag;
    }

    public void setIsOpenStreamTag(Map<Integer, Boolean> map) {
        isOpenStreamTag = map;
    }

    public String getServerIP() {
        return mServerIP;
    }

    public void setServerIP(String serverIP) {
        mServerIP = serverIP;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public int getVideoTime() {
        return mVideoTime;
    }

    public void setVideoTime(int videoTime) {
        mVideoTime = videoTime;
    }

    public void setLoginList(List<ServerEntity> list) {
        loginList = list;
    }

    public List<ServerEntity> getLoginList() {
        return loginList;
    }

    public void setFocusChannel(int channel) {
        focusChannel =channel;
    }
    public int  getFocusChannel() {
        return focusChannel;
    }

    public VideoFrameType getVideoFrameType() {
        return mVideoFrameType;
    }

    public void setVideoFrameType(VideoFrameType type) {
        mVideoFrameType = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Resets the marker map and the two display flags only; user, server, login, video and channel
     * fields keep their values.
     */
    public void recycle() {
        mMarkerHashMap = null;
        isSingleCenterServer = false;
        isShowCheckbox = true;
    }

    public boolean isSingleCenterServer() {
        return isSingleCenterServer;
    }

    public void setSingleCenterServer(boolean singleCenterServer) {
        isSingleCenterServer = singleCenterServer;
    }

    /**
     * Channel counts per layout; sCurrMaxChannels starts at the same value as GROUP_FCHANNEL, 4,
     * and, being static, is not reset by recycle.
     */
    public static final int SINGLE_CHANNEL = 1;
    public static final int GROUP_FCHANNEL = 4;
    public static final int GROUP_NCHANNEL = 9;

    public static int sCurrMaxChannels = 4;

    public static final int ALARAM_DELAY_TIME = 30 * 1000;

    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        isShowCheckbox = showCheckbox;
    }

    public static final String OPEN_VIDEO_PERMISSION = "B1-M-4115-a";
    public static final String DRIVER_LOGIN = "B1-M-4116-a";
    /**
     * Starts false and, like the other public fields here, can be written directly without a
     * setter.
     */
    public boolean isHasOpenVideoPermission = false;

    public int mSearchSafetyTime = 15;
}
