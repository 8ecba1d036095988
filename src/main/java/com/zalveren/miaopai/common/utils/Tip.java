/*
 * All four overloads end in show(String, boolean). The resource forms resolve the string through
 * AppHolder's instance first, and the one-argument forms pass false, giving Toast.LENGTH_SHORT.
 */
package com.zalveren.miaopai.common.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.zalveren.miaopai.AppHolder;

/**
 * 提示: a toast on the application context, short unless longTime is true.
 */
public class Tip {

    public static void show(@StringRes int resId) {
        show(resId, false);
    }

    public static void show(@StringRes int resId, boolean longTime) {
        show(AppHolder.getInstance().getString(resId), longTime);
    }

    public static void show(String text) {
        show(text, false);
    }

    public static void show(String text, boolean longTime) {
        Toast.makeText(AppHolder.getInstance(), text,
                longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
