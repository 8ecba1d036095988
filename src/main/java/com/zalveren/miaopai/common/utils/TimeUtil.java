/*
 * Converts a Date to epoch milliseconds; a null date throws NullPointerException.
 */
package com.zalveren.miaopai.common.utils;

import java.util.Date;

/**
 * 时间
 */
public class TimeUtil {

    /**
     * Milliseconds since 1970.
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }
}
