package com.symetia.netdevice.devtype;

/**
 * Each constant carries a fixed integer code. The codes are not contiguous: 20, 21 and 24 to 29
 * are unused, so ordinal() must not stand in for getValue().
 */
public enum STNetDevMsgType {

    NMSG_OTHER_MSG(0),          // 其他消息
    NMSG_VIDEO_STREAM(1),       // 视频流
    NMSG_JSON(2),               // Json消息
    NMSG_DEV_OFFLINE(3),        // 设备下线
    NMSG_DEV_CODE(4),           // 设备类型
    NMSG_FILE_HEAD(5),          // 音视频文件头
    NMSG_DISCONNECT(6),
    NMSG_PLAY_END(7),           // 回放完成消息
    NMSG_KILL(8),               // 断开连接
    NMSG_SWITCH_STREAM(9),      // 码流切换
    NMSG_DEV_ONLINE(10),        // 设备上线
    NMSG_BUFFERING(11),         // 缓冲数据
    NMSG_PLAYING(12),           // 预览数据
    NMSG_REG_ONLINE(13),        // 上报设备寄存状态
    NMSG_REG_OFFLINE(14),		// 设备寄存下线
    NMSG_TASK_STOP(15),			// 任務停止
    NMSG_YUV_DATA(16),          // YUV数据
    NMSG_TRANS_DATA(17),        // 串口透传数据
    NMSG_TALK_BREAK(18),        // 语音对讲中断
    NMSG_TALK_START(19),        // 语音对讲开始
    
    NMSG_VIDEO_STATE_SUCCESS(22), //请求数据流video状态成功
    NMSG_VIDEO_STATE_FAILED(23),  //请求数据流video状态失败
    
    NMSG_TASK_COMPLTED(30),			// 任务完成		(消息类型扩展)
    NMSG_STATUS_NOTIFY(31),			// 通用状态数据更新
    NMSG_TASK_FAILED(32);			// 任务失败		(状态信息扩展)
    
    private int msgtype;
    private STNetDevMsgType(int msgtype) {
        this.msgtype = msgtype;
    }
    
    public int getValue() {
        return msgtype;
    } 
    
    /**
     * Returns the numeric code rather than the constant name, so string concatenation and logging
     * show the number, for example "7" for NMSG_PLAY_END.
     */
    public String toString(){
        return String.valueOf(msgtype);
    }
}
