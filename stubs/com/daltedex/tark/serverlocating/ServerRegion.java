/*
 * Stand-in for the SDK's server regions. No server is reached; each region points at this machine.
 */
package com.daltedex.tark.serverlocating;

public enum ServerRegion {
    GLOBAL, CHINA, EU, AP;

    public String getServerAddress() {
        return "http://localhost/" + name().toLowerCase();
    }
}
