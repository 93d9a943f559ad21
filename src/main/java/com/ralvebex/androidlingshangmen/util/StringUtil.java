/*
 * Formats prices as yuan with two decimals, and millisecond timestamps as date-time text.
 */
package com.ralvebex.androidlingshangmen.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 价格和时间的文字格式
 */
public class StringUtil {

    /**
     * 价格：¥ 加两位小数，如 ¥12.50
     */
    public static String getPrice(double price) {
        // Two decimals with half-up rounding: 12.5 gives ¥12.50 and 0.125 gives ¥0.13.
        return "¥" + double2String(price, 2);
    }

    /**
     * 价格区间的上限，跟在 getPrice 的下限后面，如 ~¥99.00
     */
    public static String getMaxPrice(float maxPrice) {
        return "~" + getPrice(maxPrice);
    }

    /**
     * 保留 scale 位小数，四舍五入
     */
    public static String double2String(double value, int scale) {
        // valueOf uses the double's shortest decimal text, so 2.675 rounds half-up to 2.68 instead
        // of falling below it.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String null2EmptyString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 毫秒时间，格式 yyyy-MM-dd HH:mm
     */
    public static String processTime(long millis) {
        // Uses the device's default time zone; Locale.CHINA fixes the digits and separators.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 字符串形式的毫秒时间按 pattern 格式化；空串得空串，不是数字时原样返回
     */
    public static String processTime(String millis, String pattern) {
        // null and empty both give an empty string.
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            // Surrounding spaces are trimmed before parsing; text such as abc fails to parse and
            // is returned unchanged.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
