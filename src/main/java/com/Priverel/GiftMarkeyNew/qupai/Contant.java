/*
 * Holds recording defaults as mutable static fields: minimum and limit durations, bitrate, output
 * video and thumbnail paths, and a watermark asset path. Both file paths are computed once, when
 * the class first loads, from FileUtils calls, so later directory changes are not reflected.
 */
package com.Priverel.GiftMarkeyNew.qupai;

public class Contant {

    /**
     * 默认最短时长
     */
    public static int DEFAULT_DURATION_MIN = 8;

    /**
     * 默认长度
     */
    public static int DEFAULT_DURATION_LIMIT = 30;

    /**
     * 默认码率
     */
    public static int DEFAULT_BITRATE = 2000000;

    /**
     * 视频默认路径
     */
    public static String VIDEOPATH =
            FileUtils.newOutgoingFilePath();
    /**
     * 默认缩略图路径
     */
    public static String THUMBPATH = FileUtils.getDoneVideoPath() + "/image.png";

    /**
     * 水印图片路径
     */
    public static String WATER_MARK_PATH = "assets://Qupai/watermark/kabo-logo.png";
}
