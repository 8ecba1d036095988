package com.zalveren.miaopai.common.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件
 */
public class FileUtil {

    /**
     * The folder for one kind of file (a CacheFile name such as "update", "video", "crop") in the
     * app's external cache, which DownloadManager can write to; the internal cache when there is
     * no external storage. The folder is created.
     */
    public static File getCacheFileByType(Context context, String type) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, type);
        dir.mkdirs();
        return dir;
    }

    /**
     * A new file name in dir, e.g. IMG_1700000000000.jpg; dir is created if missing.
     */
    public static File createFile(File dir, String prefix, String suffix) {
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }
}
