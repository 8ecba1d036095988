/*
 * Looks up the active network through ConnectivityManager to report whether the device is online
 * or on WiFi. Both methods go through the application context and return false when no active
 * network exists.
 */
package com.zalveren.miaopai.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络
 */
public class NetworkUtil {

    /**
     * 检查是否有联网
     *
     * @param context 上下文
     * @return 是否联网
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Decides with isAvailable, not isConnected, on the active network.
        return info != null && info.isAvailable();
    }

    /**
     * 检查是否为WiFi
     *
     * @param context 上下文
     * @return 是否为WiFi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only compares the active network's type; availability is not checked here.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
