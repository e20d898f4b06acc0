/*
 * Stand-in for the activation SDK's callback.
 */
package com.daltedex.eden;

public interface g {
    void onTokenAvailable(String token);

    void onActivateResult(boolean isSuccess);
}
