/*
 * Stand-in for the business SDK's polling hook.
 */
package com.daltedex.business.daemon;

public interface IBBasePolling {
    void pollingAction();

    void pollingActionByDay(boolean init);
}
