/*
 * Throws a JUnit AssertionFailedError only while the private enabled flag is true; as a static
 * boolean, that flag starts false.
 */
package com.obmeren.util;

import junit.framework.AssertionFailedError;

public class DebugAssert {

    private static boolean enabled;

    public static void fail() {
        failWithMessage(null);
    }

    public static void failWithMessage(String message) {
        if (enabled) {
            throw new AssertionFailedError(message);
        }
    }
}
