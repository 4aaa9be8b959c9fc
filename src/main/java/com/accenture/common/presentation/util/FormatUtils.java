package com.accenture.common.presentation.util;

import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * 文本格式化
 */
public class FormatUtils {

    private FormatUtils() {
    }

    /**
     * 用格式字符串 resId 和 value 设置 textView 的文字
     */
    public static void formatText(TextView textView, @StringRes int resId, int value) {
        // resId needs a placeholder that accepts an int, such as %d. A %f placeholder makes
        // getString throw.
        textView.setText(textView.getContext().getString(resId, value));
    }
}
