/*
 * Plain holder for capture results, with one entry per channel giving its channel number and the
 * saved image path.
 */
package com.melbetra.forest.video.base.entity;

/**
 * 抓图结果：每个通道一张图片。回放抓图的应答整体解析为本类，实时预览抓图的应答 PARAM 解析为 PicInfo。
 * 字段名即 JSON 键名。
 */
public class BackCapture {

    public PicInfo[] picInfos;

    public static class PicInfo {
        /**
         * 通道号
         */
        public int CH;
        /**
         * 图片保存的完整路径
         */
        public String PATH;
    }
}
