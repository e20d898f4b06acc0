/*
 * Stand-in for the business SDK's setting keys.
 */
package com.daltedex.business.config;

public enum SettingId {
    ACTIVATE_TOKEN, ACTIVATE_OLD_TOKEN, LAST_ACTIVATE_VERSION
}
