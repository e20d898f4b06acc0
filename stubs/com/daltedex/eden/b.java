/*
 * Stand-in for the activation server's client. No server is reached: activating issues a locally
 * generated token in the server's answer form ("auth_token=...;type=..."), then reports success.
 */
package com.daltedex.eden;

import android.content.Context;

import com.daltedex.business.func.noah.eden.EdenAssist;

import java.util.UUID;

public class b {
    private static ActivateType sType = ActivateType.NEW;
    private static g sResultCallback;

    /** No server to reach, so the assist's details are not needed. */
    public static void a(EdenAssist assist) {
    }

    public static void a(ActivateType type, Context context) {
        sType = type;
    }

    /** Registers the callback told of the activation result. */
    public static void b(Context context, g callback) {
        sResultCallback = callback;
    }

    /** Activates and hands the token to the callback. */
    public static void a(Context context, g callback) {
        String token = "auth_token=" + UUID.randomUUID().toString().replace("-", "") + ";type=" + sType.name();
        if (sResultCallback != null) {
            sResultCallback.onActivateResult(true);
        }
        callback.onTokenAvailable(token);
        callback.onActivateResult(true);
    }
}
