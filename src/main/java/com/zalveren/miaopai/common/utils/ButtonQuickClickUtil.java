/*
 * Debounces clicks with one static timestamp shared by all callers. A call within 1000 ms of the
 * last accepted click returns true and leaves the timestamp unchanged.
 */
package com.zalveren.miaopai.common.utils;

/**
 * 防止按钮快速点击响应，频繁跳转页面
 */
public class ButtonQuickClickUtil {
    private static long lastClickTime;

    /**
     * 是否是快速的连续点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean isFastClick;
        long timeD = time - lastClickTime;
        if (timeD < 1000) {
            isFastClick = true;
        } else {
            lastClickTime = time;
            isFastClick = false;
        }
        return isFastClick;
    }
}
