/*
 * Formats a millisecond timestamp string with the given pattern in Locale.CHINA.
 */
package com.accenture.common.presentation.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */

public class DateUtils {

    private DateUtils() {
    }

    /**
     * 格式化时间
     */
    @SuppressWarnings("all")
    public static String format(final String dateString, final String format) {

        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);

        // Null or non-numeric input throws NumberFormatException; there is no "" fallback here.
        return sdf.format(new Date(Long.parseLong(dateString)));
    }
}
