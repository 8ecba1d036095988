/*
 * Error logging under one tag, silenced by clearing the static isDebug flag, which is read on each
 * call; the single instance holds no state.
 */
package com.common.httplibrary.http;

import android.util.Log;

/**
 * Description: 日志，只在isDebug时输出
 */
public class LogUtil {

    public static boolean isDebug = true;

    private static final String TAG = "HttpLibrary";
    private static final LogUtil INSTANCE = new LogUtil();

    public static LogUtil getInstance() {
        return INSTANCE;
    }

    public void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
