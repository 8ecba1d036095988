/*
 * Holds string constants: a root path plus folder and file names for skins, video covers, gift
 * images, Fresco caches, crash logs, crops, updates and video caching.
 */
package com.zalveren.miaopai.common.utils;

/**
 * Description:通用
 */
public class CacheFile {

    /**
     * 外部存储根目录
     */
    public static final String ROOT = "/";

    /**
     * 皮肤资源包
     */
    public static final String SKIN = "skin";
    /**
     * Name of the skin package archive; it sits beside the SKIN folder name.
     */
    public static final String SKIN_ZIP = "skin.zip";

    /**
     * 保存视频封面的文件夹名称
     */
    public static final String VIDEO = "video";


    /**
     * 保存头像图片的文件夹
     */
    public static final String GIFT_HEAD = "gift_head";

    /**
     * 保存礼物的文件夹名称
     */
    public static final String GIFT = "gift";

    /**
     * 保存大礼物的文件夹名称
     */
    public static final String BIG_GIFT = "big_gift";

    /**
     * 保存皮肤礼物的文件夹名称
     */
    public static final String BIG_SKIN = "skin_gift";

    /**
     * fresco视频加载
     */
    public static final String FRESCO = "fresco";
    /**
     * fresco(个人小窗)
     */
    public static final String FRESCO_SMALL = "fresco_small";

    /**
     * 异常文件
     */
    public static final String CRASH = "crash";

    /**
     * 裁剪保存文件
     */
    public static final String CROP = "crop";

    /**
     * 升级文件
     */
    public static final String UPDATE = "update";

    /**
     * 视频缓存
     */
    public static final String VIDEO_CACHE = "VideoCache";
}
