/*
 * Small working replacement for the common library's string helper.
 */
package com.evrelia.common.utils;

public class StringUtils {
    /** The length, 0 for null. */
    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }
}
