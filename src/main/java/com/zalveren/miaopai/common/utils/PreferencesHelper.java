/*
 * Wraps one private SharedPreferences file with typed get and set pairs, and each call looks the
 * file up again through the given Context.
 */
package com.zalveren.miaopai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储: every value lives in one preferences file.
 */
public class PreferencesHelper {
    private static final String NAME = "miaopai_preferences";

    /**
     * Context.getSharedPreferences returns the same cached instance for a name within a process,
     * so calling this on every access does not reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply updates memory at once, so a following get sees the value, and writes to disk in
        // the background without reporting failure.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key gives defValue; a key stored under another type makes the getter throw
     * ClassCastException.
     */
    public static int getIntValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
