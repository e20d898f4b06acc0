/*
 * Formats epoch-millisecond times as strings with fixed patterns. Each call builds a new
 * SimpleDateFormat, so the device's default locale and time zone apply.
 */
package com.obmeren.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static String currentDateCompact() {
        // Eight digits, year then month then day, with no separators.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }
    
    public static String formatShortDateTime(long time){
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String formatTimeOfDay(long time) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
    }

    public static String currentShortDateTime(){
        // Gives month, day and two-digit year, unlike formatShortDateTime, which has no year.
        return new SimpleDateFormat("MM-dd-yy HH:mm").format(new Date(System.currentTimeMillis()));
    }

    public static long currentTimeMillis(){
        return System.currentTimeMillis();
    }
}
