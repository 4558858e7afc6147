/*
 * Mutable snapshot entry; the no-argument constructor leaves both fields null, to be filled later.
 */
package com.symetia.netdevice;

/**
 * A snapshot sent with a driver registration (FILELIST entry).
 */
public class SnapFileInfo {

    /** 抓拍时间 */
    public String picTime;
    /** 图片UUID */
    public String picUuid;

    public SnapFileInfo() {
    }

    public SnapFileInfo(String picTime, String picUuid) {
        this.picTime = picTime;
        this.picUuid = picUuid;
    }
}
