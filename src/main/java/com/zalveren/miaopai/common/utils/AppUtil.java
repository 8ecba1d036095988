/*
 * Reads the app's channel, name and version from the package manager, with build constants as
 * fallbacks. installApk opens the system installer on an update APK kept in the cache's update
 * directory.
 */
package com.zalveren.miaopai.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zalveren.miaopai.BuildConfig;

import java.io.File;

/**
 * 应用信息与安装
 */
public class AppUtil {

    /**
     * The UMENG_CHANNEL meta-data of the manifest, else the build flavor; never null.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // get() can return a number rather than text when the manifest value looks numeric, so
            // String.valueOf turns it into text.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The fallback for a missing key as well as for a failed lookup.
        return BuildConfig.FLAVOR;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * Opens the installer on the downloaded update/miaopai.apk. From API 24 the file goes through
     * the app's FileProvider, since file:// URIs may not leave the app.
     */
    public static void installApk(Context context) {
        File apk = new File(FileUtil.getCacheFileByType(context, CacheFile.UPDATE), "miaopai.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when the context is not an activity, since starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider and must match the provider
            // declared in the manifest, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Lets the installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
