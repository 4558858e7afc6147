/*
 * Represents one node of a vehicle tree shown in a tree view and on a map. A node is either a
 * vehicle group or a vehicle and holds its id and parent id, connection endpoints, channel data,
 * last GPS fix, map marker, online and alarm state, and check and expand flags. Nodes link through
 * a parent reference and a copy-on-write child list. Level, root status and parent expansion are
 * computed from those links rather than stored, and collapsing a node collapses its whole subtree.
 * Alarm state appears in two places: the ONALARM value of online, and a separate alarm type and
 * time.
 */
package com.melbetra.forest.base.entity;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node implements Serializable {

    /**
     * 车组
     */
    public static final int CARGROUP = 0;
    /**
     * 车辆
     */
    public static final int VHICLE = 1;
    /**
     * 离线
     */
    public static final int OFFLINE = 0;
    /**
     * 在线
     */
    public static final int ONLINE = 1;
    /**
     * 告警
     */
    public static final int ONALARM = 2;

    /**
     * 当前的层级
     */
    private int level;
    /**
     * 是否展开
     */
    private boolean isExpand;
    private int icon;
    private int logo = -1;
    /**
     * Starts as OFFLINE (0). Setting it to ONALARM (2) is what isHasAlarm tests.
     */
    private int online = OFFLINE;

    //选择
    private boolean hasCheckBox = true;
    //是否被选中
    private boolean isChecked = false;

    /**
     * 增加ID与Pid
     * root 0
     * 根节点为1 id00 name root pid -1
     * 父节点   id1   name vehicle1 pid 00
     * 子节点   id01  name sub1 pid 1
     */
    private String pId = "0";
    private String id;
    private String name;
    //车型树节点类型
    private int type = CARGROUP;

    private int cource;
    private String uapIp;
    /**
     * uapPort and mrsPort are Strings, while videoPort and mrsSearchPort are ints, so callers must
     * convert between the two forms.
     */
    private String uapPort;
    //公里数
    private int miles;
    //速度
    private int speed;
    //mrs地址,和port
    private String mrsIp;
    private String mrsPort;

    private long time = 0;
    private int oldtime = 0;
    private RMGPSPoint point;//gps点
    private LatLng originalpoint;//或轨迹播放点

    private Marker marker;

    private boolean isOnMap = false;
    private Object object;//存储该Node关联的对象

    private int channelCount;//通道数量，[车组,车辆]有
    private int color;//颜色，[车组,车辆]
    private String deviceId;//对讲用
    private int videoPort;
    private String simCardNo;
    private String mrsSearchIp;
    private int mrsSearchPort;
    private int protocol;
    private int videotime;
    private String classisNo;
    private int channelBit;

    /**
     * Starts as an empty list, and because it is copy-on-write, setExpand iterates a snapshot even
     * if children change at the same time. setChildren can replace the list, but it must not be
     * given null, since collapsing iterates it.
     */
    private CopyOnWriteArrayList<Node> children = new CopyOnWriteArrayList<>();
    /**
     * Neither constructor sets this, and adding a node to children does not set it either. It must
     * be set through setParent for getLevel, isRoot and isParentExpand to follow the tree.
     */
    private Node parent;

    private int mAlarmType = -1;
    private long mAlarmTime = -1;
    private Bitmap markerView;
    private int oldonline = -2;
    /**
     * Starts at 0, so isOverUpDateAlarm returns true until setRecordTime is given a recent time.
     */
    private long mRecordTime = 0;

    /**
     * Leaves the field defaults in place: type CARGROUP, pId "0", online OFFLINE, logo -1 and an
     * empty child list.
     */
    public Node() {
    }

    /**
     * 通道公用
     */
    public Node(String id, String pId, String name, int type) {
        // Sets only identity and type. The connection and channel fields stay null or 0.
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.type = type;
    }

    /**
     * channelCount is assigned twice with the same value.
     */
    public Node(String id, String pId, String name, String deviceId, int type, int color,
                int channelCount, int videoPort, String uapIp, String uapPort, String mrsIp,
                String mrsPort, int videoTime, String simCardNo, String mrsSearchIp, int mrsSearchPort, int protocol,
                String classisNo, int channelBit) {
        // Leaves parent unset and online at OFFLINE. The videoTime argument is stored in the field
        // videotime.
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.deviceId = deviceId;
        this.channelCount = channelCount;
        this.color = color;
        this.type = type;
        this.videoPort = videoPort;
        this.channelCount = channelCount;
        this.uapIp = uapIp;
        this.uapPort = uapPort;
        this.mrsIp = mrsIp;
        this.mrsPort = mrsPort;
        this.videotime = videoTime;
        this.simCardNo = simCardNo;
        this.mrsSearchIp = mrsSearchIp;
        this.mrsSearchPort = mrsSearchPort;
        this.protocol = protocol;
        this.classisNo = classisNo;
        this.channelBit = channelBit;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public int getCource() {
        return cource;
    }

    public void setCource(int cource) {
        this.cource = cource;
    }

    public RMGPSPoint getPoint() {
        return point;
    }

    public void setPoint(RMGPSPoint point) {
        this.point = point;
    }

    public LatLng getOriginalpoint() {
        return originalpoint;
    }

    public void setOriginalpoint(LatLng originalpoint) {
        this.originalpoint = originalpoint;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getUapIp() {
        return uapIp;
    }

    public void setUapIp(String uapIp) {
        this.uapIp = uapIp;
    }

    public String getUapPort() {
        return uapPort;
    }

    public void setUapPort(String uapPort) {
        this.uapPort = uapPort;
    }

    public String getMrsIp() {
        return mrsIp;
    }

    public void setMrsIp(String mrsIp) {
        this.mrsIp = mrsIp;
    }

    public String getMrsPort() {
        return mrsPort;
    }

    public void setMrsPort(String mrsPort) {
        this.mrsPort = mrsPort;
    }

    public void setOnMap(boolean onMap) {
        isOnMap = onMap;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Returns the live list, so adding to it changes this node's children directly. The added
     * node's parent still has to be set separately.
     */
    public CopyOnWriteArrayList<Node> getChildren() {
        return children;
    }

    public void setChildren(CopyOnWriteArrayList<Node> children) {
        this.children = children;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public boolean isRoot() {
        // Checks only the parent link, not pId. A node whose pId names a parent that was never
        // linked through setParent still counts as a root.
        return parent == null;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    /**
     * 判断父节点是否处于展开状态
     */
    public boolean isParentExpand() {
        // A root has no parent and reports false, so a root is never treated as sitting under an
        // expanded node.
        if (parent == null)
            return false;
        return parent.isExpand();
    }

    public boolean isLeaf() {
        // A leaf is decided by type alone: a group with no children is not a leaf, and a vehicle
        // node is a leaf even if it has children.
        return VHICLE == type;
    }

    /**
     * @return 树的层级
     */
    public int getLevel() {
        // Computed by walking up the parents, so the level field and setLevel have no effect on
        // the result. For example, root, group and vehicle give 0, 1 and 2. Each call costs one
        // step per ancestor.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
        // 收起时同时收起所有子节点
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(expand);
            }
        }
    }

    public void setAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    public long getAlarmTime() {
        return mAlarmTime;
    }

    public void setAlarmTime(long mAlarmTime) {
        this.mAlarmTime = mAlarmTime;
    }

    public void setMarkerView(Bitmap mMarkerView) {
        this.markerView = mMarkerView;
    }

    public Bitmap getMarkerView() {
        return markerView;
    }

    public boolean isHasAlarm() {
        // Reads online, not mAlarmType, so a node with an alarm type set but online at ONLINE
        // still returns false. Only setOnline(ONALARM) makes this true.
        return ONALARM == online;
    }

    public int getMrsSearchPort() {
        return mrsSearchPort;
    }

    public String getMrsSearchIp() {
        return mrsSearchIp;
    }

    public String getSimCardNo() {
        return simCardNo;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getClassisNo() {
        return classisNo;
    }

    public long getRecordTime() {
        return mRecordTime;
    }

    public boolean isOverUpDateAlarm() {
        // True once more than 30 * 1000 ms have passed since mRecordTime. If the record time is t,
        // a check at t+30000 gives false and one at t+30001 gives true. It uses the wall clock, so
        // a change to the system time shifts the result.
        return System.currentTimeMillis() - mRecordTime > 30 * 1000;
    }

    public void setRecordTime(long mRecordTime) {
        this.mRecordTime = mRecordTime;
    }

    public int getChannelBit() {
        return channelBit;
    }

    @Override
    public String toString() {
        // Prints 0.0 for both coordinates when no GPS point is set, so a missing point and a point
        // at 0.0, 0.0 print the same.
        return "Node{" +
                "online=" + online +
                ", isChecked=" + isChecked +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", point.latitude=" + (point == null ? 0.0 : point.latitude) +
                ", point.longitude=" + (point == null ? 0.0 : point.longitude) +
                ", isOnMap=" + isOnMap +
                ", mAlarmType=" + mAlarmType +
                ", mAlarmTime=" + mAlarmTime +
                ", time=" + time +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
