/*
 * Static helpers that validate phone numbers, format them and decimals, check character classes,
 * rewrite http URLs to rtmp, style a TextView in two parts and strip one character from strings.
 * The methods share no state.
 */
package com.zalveren.miaopai.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理
 */
public class StringUtil {

    /**
     * 验证手机格式
     */
    public static boolean isPhoneNum(String phone) {
        // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18, and the anchors make find
        // act as a full match. For example, 13812345678 passes, while 16812345678 and 138123456789
        // fail. The pattern is compiled again on every call.
        String num = "^(13[0-9]|14[0-9]|15[0-9]|17[0-9]|18[0-9])\\d{8}$";
        Pattern p = Pattern.compile(num);
        Matcher m = p.matcher(phone);
        return m.find();
    }

    /**
     * 格式化手机号输出，按前三位、中间四位、其余部分加空格来展示
     */
    public static String toReadablePhoneFormat(String phone) {
        String result = null;
        if (phone != null && !"".equals(phone)) {
            // Groups the digits as 3, 4 and the rest, so 13812345678 becomes "138 1234 5678".
            // Input shorter than 7 characters makes substring throw.
            result = phone.substring(0, 3)
                    + " "
                    + phone.substring(3, 7)
                    + " "
                    + phone.substring(7);
        }
        return result;
    }

    public static String formatPoint(float point) {
        // Always prints one decimal digit, so 2f becomes "2.0". The decimal separator follows the
        // default locale.
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(point);
    }

    /**
     * 判断字符串是否为纯字母或纯数字
     **/
    public static boolean isPureNumOrString(String content) {
        // Letters need at least one character; upper and lower case both count.
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        Matcher matcher = pattern.matcher(content);
        //是字母
        if (matcher.find()) {
            return true;
        } else {
            // Uses *, so an empty string matches and returns true. Mixed input such as "a1" fails
            // both patterns.
            Pattern pattern2 = Pattern.compile("^[0-9]*$");
            Matcher matcher2 = pattern2.matcher(content);
            //是数字
            if (matcher2.find()) {
                return true;
            } else {
                //不是数字和字母
                return false;
            }
        }
    }

    /**
     * http地址转换为rtmp地址：去掉前10个字符和末尾4个字符后拼接rtmp前缀
     */
    public static String convertToRtmp(String url) {
        if (url.startsWith("http")) {
            // Drops the first 10 and last 4 characters, so a 30-character URL yields the prefix
            // plus characters 10 to 25. An https URL also matches and is cut the same way. Input
            // under 14 characters throws.
            return "rtmp://rtmp" + url.substring(10, url.length() - 4);
        }
        return url;
    }

    /**
     * 账户余额字符串部分文字颜色字号区分
     */
    public static void style(TextView v
            , String str
            , int divisionIndex
            , int startSize
            , int startColor
            , int endSize
            , int endColor) {
        // divisionIndex must lie within 0 to str.length(). Text before it gets the start size and
        // colour, the rest the end ones. Sizes are in dip.
        int strLength = str.length();

        SpannableString spanString = new SpannableString(str);
        spanString.setSpan(
                new AbsoluteSizeSpan(startSize, true),
                0,
                divisionIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spanString.setSpan(
                new ForegroundColorSpan(startColor),
                0,
                divisionIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Example: "100.00" with divisionIndex 3 gives "100" the start size and colour and ".00"
        // the end ones.
        spanString.setSpan(
                new AbsoluteSizeSpan(endSize, true),
                divisionIndex,
                strLength,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spanString.setSpan(
                new ForegroundColorSpan(endColor),
                divisionIndex,
                strLength,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        v.setText(spanString);
    }

    public static String filterInvalidString(String value) {
        // Null becomes an empty string; otherwise every U+FDFD character is removed.
        return value == null ? "" : value.replace("\ufdfd", "");
    }
}
