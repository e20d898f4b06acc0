package com.obmeren.util;

// Logging is disabled: all methods are no-ops.
public class Logger {

    public static void logMessage(String tag, String message) {
    }

    public static void logThrowable(String tag, Throwable throwable) {
    }

    public static void logDebug(String tag, String message) {
    }

}
