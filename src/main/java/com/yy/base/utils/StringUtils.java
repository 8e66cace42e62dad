/*
 * Null-safe emptiness check for any CharSequence; null counts as empty.
 */
package com.yy.base.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
