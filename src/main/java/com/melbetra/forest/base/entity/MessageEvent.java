/*
 * Defines the messages posted on an event bus. A base class pairs an int code with an Object
 * payload, and six nested events extend it to share that pair. The other nested classes carry
 * either no data, so their class alone identifies the signal, or a few typed values fixed by their
 * constructors. A handler for a MessageEvent subclass can tell events apart first by class and
 * then by what; PageEvent and MarkEvent add named constants for what. Collections passed in, such
 * as node lists and concurrent maps, are stored as given, so the poster and every subscriber share
 * the same object.
 */
package com.melbetra.forest.base.entity;

import com.melbetra.forest.video.base.entity.VideoFrameType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EventBus消息
 */
public class MessageEvent {
    /**
     * Both fields are private and have no setters, so what and msg are fixed once an event is
     * built. Subclasses set them only through the super constructor.
     */
    private int what;

    private Object msg;

    public MessageEvent(int what, Object msg) {
        this.what = what;
        this.msg = msg;
    }

    public int getWhat() {
        return what;
    }

    public Object getMsg() {
        return msg;
    }

    /********************
     * 以下是EventBus事件类
     ***************/

    /**
     * 在PopupWindow控制
     */
    public static class ToggleMenuEvent {
    }

    /**
     * 关闭PopupWindow事件
     */
    public static class DismissPopWindow {
    }

    /**
     * 车型树加载完毕
     */
    public static class TreeLoadCompleted {

    }

    /**
     * 树根节点加载完毕
     */
    public static class TreeNodesEvent {
        private Map<Integer, Integer> onlineMap;//在线与不在线车辆
        private List<Node> nodes;

        public TreeNodesEvent(Map<Integer, Integer> onlineMap, List<Node> nodes) {
            this.onlineMap = onlineMap;
            this.nodes = nodes;
        }

        public Map<Integer, Integer> getOnlineMap() {
            return onlineMap;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    /**
     * 车型树反选
     */
    public static class TreeCheckRefresh {
        private List<Node> nodes;

        public TreeCheckRefresh(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    /**
     * 车型树刷新
     */
    public static class TreeNotifyDataSetChanged {

    }

    /**
     * PageChange事件
     */
    public static class PageEvent extends MessageEvent {
        /**
         * The what codes for PageEvent: 0 marks a scroll and 1 a selection. The payload is
         * whatever object the poster passes as msg.
         */
        public static final int PAGE_SCROLLED = 0;
        public static final int PAGE_SELECTED = 1;

        public PageEvent(int what, Object msg) {
            super(what, msg);
        }
    }


    /**
     * Frame事件
     */
    public static class FrameChangedEvent extends MessageEvent {
        public FrameChangedEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    /**
     * 双击事件
     */
    public static class DoubleTapEvent extends MessageEvent {
        public DoubleTapEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    /**
     * 视频矩阵切换事件
     */
    public static class PlayChannelEvent extends MessageEvent {
        /** 再刷新视频页面时不需要将自己换回来的事件**/
        public PlayChannelEvent(Object msg) {
            // Fixes what at 0, so every PlayChannelEvent has the same code and all of its
            // variation travels in msg.
            super(0, msg);
        }

    }

    public static class CloseStream {

    }

    public static class ReSubscribe {

    }

    public static class LoginEvent {

    }

    public static class Logout {

    }

    public static class SurfaceStatus {
        private boolean isUseDouble;

        /**
         * Holds a single boolean set at construction and has no setter; to report a different
         * surface state, post a new instance.
         */
        public SurfaceStatus(boolean isUseDouble) {
            this.isUseDouble = isUseDouble;
        }

        public boolean isUseDouble() {
            return isUseDouble;
        }
    }

    /**
     * ZoomButton双击事件
     */
    public static class ActivesafeDoubleEvent {
        private int channel;

        public ActivesafeDoubleEvent(int channel) {
            this.channel = channel;
        }

        public int getChannel() {
            return channel;
        }
    }

    public static class UpLoadVehicle {
        /**
         * Keyed by String id and mapping to Node. UpLoadOlStatus below uses Integer keys and
         * Integer values, so the two maps cannot stand in for each other.
         */
        private ConcurrentHashMap<String, Node> vehicleMap;

        public UpLoadVehicle(ConcurrentHashMap<String, Node> vehicleMap) {
            this.vehicleMap = vehicleMap;
        }

        public ConcurrentHashMap<String, Node> getVehicleMap() {
            return vehicleMap;
        }
    }

    public static class UpLoadOlStatus {
        private ConcurrentHashMap<Integer, Integer> vehicleMap;

        public UpLoadOlStatus(ConcurrentHashMap<Integer, Integer> vehicleMap) {
            this.vehicleMap = vehicleMap;
        }

        public ConcurrentHashMap<Integer, Integer> getVehicleMap() {
            return vehicleMap;
        }
    }

    /** 车辆状态 **/
    public static class VehicleStatus {
        private List<Node> nodes;

        public VehicleStatus(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    /**
     * 地图上隐藏所有车辆及窗口
     */
    public static class HideMarkerOuter {

    }

    /**
     * 获窗内快进/快退进度更新
     */
    public static class SeekerProMsg {
        private int channel;
        private int pro;

        /**
         * This is the only nested event with setters. A handler or the poster can change channel
         * and pro after posting, and other holders of the same instance will see the new values.
         */
        public SeekerProMsg(int channel, int pro) {
            this.channel = channel;
            this.pro = pro;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getPro() {
            return pro;
        }

        public void setPro(int pro) {
            this.pro = pro;
        }
    }

    public static class VehicleEvent {

    }

    public static class MonthEvent {

    }

    /**
     * 下载文件进度事件
     */
    public static class ProgressEvent {
        private String moveTextStr;
        private int progress;

        /**
         * Neither value is checked; progress may be any int, and moveTextStr may be null.
         */
        public ProgressEvent(String moveTextStr, int progress) {
            this.moveTextStr = moveTextStr;
            this.progress = progress;
        }

        public String getMoveTextStr() {
            return moveTextStr;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * Pagecharge事件
     **/
    public static class PageChangeEvent {
        private VideoFrameType videoFrameType;
        private int channel;
        private int position;

        /**
         * Unlike PageEvent, this class does not extend MessageEvent and has no what code. The
         * frame type, channel and position are fixed once it is constructed.
         */
        public PageChangeEvent(VideoFrameType videoFrameType, int channel, int position) {
            this.videoFrameType = videoFrameType;
            this.channel = channel;
            this.position = position;
        }

        public VideoFrameType getVideoFrameType() {
            return videoFrameType;
        }

        public int getChannel() {
            return channel;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * 标记事件(呼叫中心对讲,平台录像查询）
     */
    public static class MarkEvent extends MessageEvent {

        /** 0x0a对讲 **/
        public static final int OPEN_TALK_TYPE = 10;
        /** 0x0b存储转发 **/
        public static final int OPEN_STORAGE_TYPE = 11;

        /**
         * The constructor accepts any int as what; nothing here limits it to OPEN_TALK_TYPE (10)
         * or OPEN_STORAGE_TYPE (11).
         */
        public MarkEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    /**
     * 焦点事件
     */
    public static class FocusEvent extends MessageEvent {

        /**
         * Adds no fields or constants, so a FocusEvent differs from the base class only by its
         * type.
         */
        public FocusEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    /**
     * 加载历史树 给出导航路线
     */
    public static class PlayTrack {

    }

    /**
     * 同意用户协议
     */
    public static class AgreedUserAgreement {
    }
}
