/*
 * Stand-in for the SDK's core helper. The strings it would decode are hidden on purpose: nothing
 * is decoded here, so no hidden value ever matches.
 */
package com.daltedex.tark.core;

public class CoreHelper {
    public static String decrtptResult(String hidden) {
        return "";
    }
}
