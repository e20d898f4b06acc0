/*
 * Routes usage events to bbase.usage() in four forms: a key alone, a key with one string value, a
 * key with a parameter map (skipped when null), or a page view whose several values are joined
 * into one string.
 */
package com.obmeren;

import com.daltedex.business.bbase;
import com.obmeren.util.Logger;

import java.util.HashMap;

public class Analytics {

    public static void recordEvent(String key, String value) {
        bbase.usage().record(key, value);
    }

    public static void recordEventWithParams(String key, HashMap params) {
        if (params == null) return;
        bbase.usage().record(key, params);
    }

    public static void recordPageView(String key, String... value) {
        if (value.length == 0) {
            Logger.logDebug("PV", "Trying to pv an empty value");
            return;
        }
        // For values a and b the loop builds "a||b||", recorded as "a||b"; with no values the
        // two-character trim would fail, hence the early return.
        StringBuilder builder = new StringBuilder();
        for (String v : value) {
            builder.append(v).append("||");
        }
        String str = builder.toString();

        // 去除最后的 ||
        recordEvent(key, str.substring(0, str.length() - 2));
    }

    public static void recordEvent(String key) {
        bbase.usage().record(key);
    }
}
