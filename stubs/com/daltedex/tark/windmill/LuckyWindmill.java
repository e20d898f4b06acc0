/*
 * Stand-in for the SDK's lucky-windmill ad game; only its listener is used.
 */
package com.daltedex.tark.windmill;

public class LuckyWindmill {
    public interface Listener {
        void onShow();

        void onExit();

        void onAdsShow();

        void onAdsClick();

        void onAdsClose();

        void onTryAgain();
    }
}
