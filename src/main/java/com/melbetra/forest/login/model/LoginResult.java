/*
 * Holds the login reply from the server, with each field mapped by Gson's SerializedName to an
 * upper-case JSON key. Callers read getErrorCode and compare it with the code constants at the top
 * of the class: 0 means success and each other listed code names a failure. The nested User and
 * Uap classes hold entries of the group-user and push-service lists. The remaining fields carry
 * server addresses and ports, the token, command ids and account limits, read through plain
 * getters.
 */
package com.melbetra.forest.login.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 登录成功返回结果的类
 */
public class LoginResult {

    /*----------服务器登录返回码的定义----------*/
    /** 登录成功 */
    public static final int     SUCCESS = 0;
    /** 用户名或密码错误 */
    public static final int     USERPWD_ERROR = 1;
    /** 用户被禁用 */
    public static final int     USER_DISUSER = 2;
    /** 用户超过有效期 */
    public static final int     USER_EXPIRE = 3;

    /** 富联网认证服务器或web服务器没有启动 */
    public static final int     SERVER_FAILED = -3;

    /*----------服务器是否可用的定义----------*/
    /** int类型 表示服务器可用*/
    static final int     ENABLE = 1;

    /**
     * Compared against SUCCESS and the other codes above; for example ERRORCODE 1 means
     * USERPWD_ERROR. A reply with no ERRORCODE key leaves the field at 0, which reads as SUCCESS.
     */
    @SerializedName("ERRORCODE")
    private int errorCode;
    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    /**
     * Non-static inner class for one entry of GROUPUSERLIST; it has only getters, so its values
     * come from parsing alone.
     */
    public class User{

        /** 用户名*/
        @SerializedName("USERNAME")
        private String userName;
        public String getUserName() {
            return userName;
        }

        /** 用户编号 */
        @SerializedName("USERID")
        private int userId;
        public int getUserId() {
            return userId;
        }

    }

    /** Uap状态推送服务 */
    @SerializedName("UAPLIST")
    private Uap[] uapList;

    /**
     * One entry of UAPLIST: an IP and port pair, read-only in the same way as User.
     */
    public class Uap{

        /** uap的IP地址  */
        @SerializedName("IP")
        private String ip;
        public String getIp() {
            return ip;
        }

        /** uap的端口号  */
        @SerializedName("PORT")
        private int port;
        public int getPort() {
            return port;
        }
    }

    /** 分组用户信息列表 */
    @SerializedName("GROUPUSERLIST")
    private User[] groupUserList;

    /** 基础服务器端口 */
    @SerializedName("BASESERVERPORT")
    private int mBaseServerPort;
    /** 主动安全端口 */
    @SerializedName("BIZQUERYPORT")
    private int activeSafetyPort = -1;
    /** 报警服务器端口 */
    @SerializedName("ALARMSVRPORT")
    private int alarmSvrPort;

    /** 基础服务器IP */
    @SerializedName("BASESERVERIP")
    private String mBaseServerIp;
    /** 登录所用的token */
    @SerializedName("TOKEN")
    private String mToken;
    /** cmd命令列表 */
    @SerializedName("CMDIDLIST")
    private List<String> mCmdIdList;

    @SerializedName("REALFLOW")
    private double realflow;

    @SerializedName("FLOW")
    private int flow;

    /*
     * 是否进行记录注册IP
     *      1：记录登录IP
     *      2：不记录登录IP
     */
    @SerializedName("REGKEY")
    private String regKey;

    /** 网络类型 */
    @SerializedName("NETTYPE")
    private int netType;

    /** 服务器是否满足版本要求(此处默认是可用的) */
    @SerializedName("ENABLE")
    private int enable = ENABLE;

    /** 录像时长，小时 */
    @SerializedName("VIDEOTIME")
    private int videoTime;

    /** 有效时间 */
    @SerializedName("VALIDTIME")
    private int validTime;

    public double getRealflow() { return realflow; }
    public int getFlow() { return flow; }
    public String getRegKey() { return regKey; }
    public int getNetType() { return netType; }

    /**
     * Starts as ENABLE (1) and stays there when the reply omits the key; setEnable lets the value
     * be replaced after parsing.
     */
    public int getEnable() { return enable; }
    public void setEnable(int enable) { this.enable = enable; }
    public int getVideoTime() { return videoTime; }
    public int getValidTime() { return validTime; }
    public void setValidTime(int validTime) { this.validTime = validTime; }
    /**
     * Returns -1 when the reply has no BIZQUERYPORT key, because the field initializer is kept;
     * alarmSvrPort has no initializer, so in the same case it reads 0.
     */
    public int getActiveSafetyPort() { return activeSafetyPort; }
    public int getAlarmSvrPort() { return alarmSvrPort; }
    /**
     * Both getters return the parsed arrays themselves, which are null when the reply lacks the
     * key.
     */
    public Uap[] getUapList() { return uapList; }
    public User[] getGroupUserList() { return groupUserList; }

    public int getBaseServerPort() {
        return mBaseServerPort;
    }
    public String getBaseServerIp() { return mBaseServerIp; }
    public String getToken() {
        return mToken;
    }
    public List<String> getCmdIdList() { return mCmdIdList; }
}
