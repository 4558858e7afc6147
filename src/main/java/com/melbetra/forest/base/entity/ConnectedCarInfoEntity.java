/*
 * Holds the connection settings and latest status of one vehicle as a serializable bean. It covers
 * the register, transmit, playback and s17 endpoints, the login credentials, channel settings,
 * check time windows, and the current position, speed, mileage, alarm and online state. Every
 * field has its own getter and setter, and none of them checks its value, so callers may fill the
 * fields in any order. Only two members differ from the plain pattern: getSimCarNum, which never
 * returns null, and mAlarmType, which starts at -1 instead of the int default 0.
 */
package com.melbetra.forest.base.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or renaming any field changes that value, and instances serialized before the change will then
 * fail to deserialize.
 */
public class ConnectedCarInfoEntity implements Serializable {
    private String vehicleId;//所属车辆id
    private String carName;//车名
    private int channelCount;//通道数
    /**
     * Stored as a plain int with no link to channelCount or channelBit; nothing here checks that
     * the three values agree.
     */
    private int visibleChannels;//可见通道
    private String registerIp;//注册IP
    private int registerPort;//注册端口
    private int transmitPort;//传输端口
    private String transmitIp;//传输ip
    private int selectedChannel;//默认选中通道
    private int linkType;//默认码流0为主码流、1为 子码流
    /**
     * A single start and end pair kept beside the startTimes and endTimes arrays and the
     * timeSegStr text. None of these is derived from another, so each must be set on its own.
     */
    private String startTime;//过检开始时间
    private String endTime;//过检结束时间
    private String userName;//用户名
    private String passWord;//密码
    private boolean isHasGps;//是否有定位
    private boolean isHasVideo;//是否有视频
    private int playbackPort;
    private int videoTime;//视频播放时间
    private int plateColorID;//车牌颜色
    private int playbackType;//视频传输协议（0：vstp1.0，1：vstp2.0）
    private String position;//车辆地址
    private String time;//车辆传来的时间
    private int speed;//车辆速度
    private double totalMiles;//车辆总公里数
    private String uuid;//uuid
    /**
     * The -1 start lets an entity whose alarm type was never set be told apart from one set to
     * type 0. Node starts its alarm type at -1 as well.
     */
    private int mAlarmType = -1;//车辆告警类型
    private boolean isOnLine;//是否在线
    private String s17LoginIp;//s17服务器IP
    private int s17SearchPort;//s17服务器端口
    private String simCarNum;//sim卡号码
    private int deviceType;//设备类型
    private String deviceId;//设备ID
    /**
     * startTimes and endTimes are separate arrays. Nothing here keeps their lengths equal, so code
     * that pairs them by index has to check both lengths.
     */
    private String[] startTimes;//多时间段
    private String[] endTimes;
    private String timeSegStr;//时间段的字符串
    private String classisNo;//车辆的vin码
    /**
     * The bean only stores this mask; how its bits map to channels is left to the code that reads
     * it.
     */
    private int channelBit;//设备类型支持的通道掩码

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getVisibleChannels() {
        return visibleChannels;
    }

    public void setVisibleChannels(int visibleChannels) {
        this.visibleChannels = visibleChannels;
    }

    public String getRegisterIp() {
        return registerIp;
    }

    public void setRegisterIp(String registerIp) {
        this.registerIp = registerIp;
    }

    public int getRegisterPort() {
        return registerPort;
    }

    public void setRegisterPort(int registerPort) {
        this.registerPort = registerPort;
    }

    public int getTransmitPort() {
        return transmitPort;
    }

    public void setTransmitPort(int transmitPort) {
        this.transmitPort = transmitPort;
    }

    public String getTransmitIp() {
        return transmitIp;
    }

    public void setTransmitIp(String transmitIp) {
        this.transmitIp = transmitIp;
    }

    public int getSelectedChannel() {
        return selectedChannel;
    }

    public void setSelectedChannel(int selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean isHasGps() {
        return isHasGps;
    }

    /**
     * The field is named isHasGps but the accessors are isHasGps and setHasGps, so bean tools see
     * a property named hasGps. Renaming the field changes the serialized form without changing
     * that property.
     */
    public void setHasGps(boolean hasGps) {
        isHasGps = hasGps;
    }

    public boolean isHasVideo() {
        return isHasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        isHasVideo = hasVideo;
    }

    public int getPlaybackPort() {
        return playbackPort;
    }

    public void setPlaybackPort(int playbackPort) {
        this.playbackPort = playbackPort;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public int getPlateColorID() {
        return plateColorID;
    }

    public void setPlateColorID(int plateColorID) {
        this.plateColorID = plateColorID;
    }

    public String getTimeSegStr() {
        return timeSegStr;
    }

    public void setTimeSegStr(String timeSegStr) {
        this.timeSegStr = timeSegStr;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public double getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(double totalMiles) {
        this.totalMiles = totalMiles;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The accessors are named setAlarmType and getAlarmType, while the field and its toString
     * label are mAlarmType.
     */
    public void setAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public void setS17LoginIp(String s17LoginIp) {
        this.s17LoginIp = s17LoginIp;
    }

    public String getS17LoginIp() {
        return s17LoginIp;
    }

    public void setS17SearchPort(int s17SearchPort) {
        this.s17SearchPort = s17SearchPort;
    }

    public int getS17SearchPort() {
        return s17SearchPort;
    }

    public void setSimCarNum(String simCarNum) {
        this.simCarNum = simCarNum;
    }

    /**
     * This is the only getter that replaces null, returning "" instead, so callers can concatenate
     * or compare the result without a null check. The field itself still holds null after
     * setSimCarNum(null).
     */
    public String getSimCarNum() {
        if (simCarNum == null)
            return "";
        return simCarNum;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String[] getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(String[] startTimes) {
        // Stores the caller's array itself, and getStartTimes returns that same array. A change to
        // an element by either side is therefore seen by the other; setEndTimes and getEndTimes
        // behave the same way.
        this.startTimes = startTimes;
    }

    public String[] getEndTimes() {
        return endTimes;
    }

    public void setEndTimes(String[] endTimes) {
        this.endTimes = endTimes;
    }

    public String getClassisNo() {
        return classisNo;
    }

    public void setClassisNo(String classisNo) {
        this.classisNo = classisNo;
    }

    public void setChannelBit(int channelBit) {
        this.channelBit = channelBit;
    }

    public int getChannelBit() {
        return channelBit;
    }

    @Override
    public String toString() {
        // Prints fields in its own order and labels channelBit as channelBits. isOnLine, the s17
        // IP and port, simCarNum, deviceType, deviceId, the two time arrays and classisNo are not
        // printed, so logs built from it never show them.
        return "ConnectedCarInfoEntity{" +
                "vehicleId='" + vehicleId + '\'' +
                ", channelBits=" + channelBit +
                ", carName='" + carName + '\'' +
                ", videoTime=" + videoTime +
                ", channelCount=" + channelCount +
                ", visibleChannels=" + visibleChannels +
                ", registerIp='" + registerIp + '\'' +
                ", registerPort=" + registerPort +
                ", transmitPort=" + transmitPort +
                ", transmitIp='" + transmitIp + '\'' +
                ", selectedChannel=" + selectedChannel +
                ", linkType=" + linkType +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", userName='" + userName + '\'' +
                ", passWord='" + passWord + '\'' +
                ", isHasGps=" + isHasGps +
                ", isHasVideo=" + isHasVideo +
                ", playbackPort=" + playbackPort +
                ", plateColorID=" + plateColorID +
                ", playbackType=" + playbackType +
                ", position='" + position + '\'' +
                ", time='" + time + '\'' +
                ", speed=" + speed +
                ", totalMiles=" + totalMiles +
                ", uuid='" + uuid + '\'' +
                ", mAlarmType=" + mAlarmType +
                ", timeSegStr='" + timeSegStr + '\'' +
                '}';
    }
}
