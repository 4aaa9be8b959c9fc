/*
 * Accepts a password only when it is 8 to 16 chars long and contains at least three of four
 * classes: digit, uppercase letter, lowercase letter and one of the listed symbols.
 */
package com.accenture.common.presentation.util;

import android.text.TextUtils;

public class PasswordUtils {
    private static final String TAG = "PasswordUtils";

    private static final int MIN_LENGTH = 8;
    private static final int MAX_LENGTH = 16;

    //数字
    private static final String REG_NUMBER = ".*\\d+.*";
    //大写字母
    private static final String REG_UPPER_CASE = ".*[A-Z]+.*";
    //小写字母
    private static final String REG_LOWER_CASE = ".*[a-z]+.*";
    //符号
    private static final String REG_SYMBOL = ".*[~!@#$%^&*()_+|<>,.?/:;'\\[\\]{}\"]+.*";


    private PasswordUtils() {
    }

    static {
        LogUtils.setDebug(TAG, true);
    }
    //8-16位数字，大写字母，小写字母和符号，其中三项必须重符合
    //字母区分大小写
    public static boolean check(String password) {
        LogUtils.d(TAG, "check() called");
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        int length = password.length();
        if (length < MIN_LENGTH || length > MAX_LENGTH) {
            return false;
        }
        // Counts how many of the four regexes find a match anywhere in the password. Characters
        // outside the symbol list, such as a space or '-', count for no class. Example: "abcdefg1"
        // scores 2 and fails, while "Abcdefg1" scores 3 and passes.
        int type = 0;
        if (password.matches(REG_NUMBER)) {
            type++;
        }
        if (password.matches(REG_UPPER_CASE)) {
            type++;
        }
        if (password.matches(REG_LOWER_CASE)) {
            type++;
        }
        if (password.matches(REG_SYMBOL)) {
            type++;
        }

        return type > 2;
    }

}
