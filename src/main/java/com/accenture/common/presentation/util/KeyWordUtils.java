/*
 * Builds highlighted search results: the keyword becomes a literal, case-insensitive pattern, and
 * every match in the text gets its own colour span.
 */
package com.accenture.common.presentation.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索关键字高亮
 */
public class KeyWordUtils {

    private KeyWordUtils() {
    }

    /**
     * 把 text 中出现的每个 keyword（不区分大小写）标成 color 色
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        // A null text becomes an empty string, so callers always get back a non-null
        // SpannableString.
        SpannableString string = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return string;
        }
        // Pattern.quote makes characters such as '.' or '*' match themselves. For example, keyword
        // "ab" in "xAbyab" marks 1 to 3 and 4 to 6.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            string.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }
}
