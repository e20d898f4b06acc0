/*
 * Stand-in for the business SDK's app config: what the application hands the SDK.
 */
package com.daltedex.business.config;

import com.daltedex.business.daemon.IBBasePolling;

import java.util.HashMap;

public interface IBConfig {
    IBBasePolling getBBasePolling();

    String getApplicationId();

    HashMap<Integer, String> getBackupFunctionConfigs();

    HashMap<Integer, String> getBackupMediationConfigs();

    boolean isDebugMode();

    boolean isVip();

    String targetAppBuildTime();
}
