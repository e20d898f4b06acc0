package com.daltedex.business.func.noah.eden;

/**
 * Lets the host app activate in its own way instead of through the activation server.
 */
public interface IActivatorDelegate {
    void activate(IActivateResult result);

    interface IActivateResult {
        /**
         * Receives the token the delegate got by activating.
         */
        void onResult(String token);
    }
}
