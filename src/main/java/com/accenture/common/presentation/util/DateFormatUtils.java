/*
 * Converts between millisecond timestamp strings and formatted dates using Locale.CHINA and the
 * default time zone; transform chains the two to reformat a date string.
 */
package com.accenture.common.presentation.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */

public class DateFormatUtils {

    private DateFormatUtils() {

    }

    /**
     * 将时间戳转化成时间
     */
    public static String timeStamp2Date(String mills, String format) {
        // The text "null" counts as missing too; any other non-numeric text throws
        // NumberFormatException from Long.parseLong.
        if (null == mills || mills.isEmpty() || mills.equals("null")) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(Long.parseLong(mills)));
    }

    /**
     * 将时间格式化成时间戳
     */
    public static String date2TimeStamp(String dateStr, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);

            return String.valueOf(sdf.parse(dateStr).getTime());
        } catch (Exception e) {
            // "03/15/2021" fails with "yyyy-MM-dd" but parses here; if both parses fail, null
            // input included, the result is "".
            try {
                // 兼容下MM/dd/yyyy
                SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA);
                return String.valueOf(format2.parse(dateStr).getTime());
            } catch (Exception e2) {
            }
            return "";
        }
    }

    public static String transform(String scr, String scrFormat, String desFormat) {
        // A failed parse gives "", which timeStamp2Date also turns into "".
        return timeStamp2Date(date2TimeStamp(scr, scrFormat), desFormat);
    }
}
