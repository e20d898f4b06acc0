/*
 * Stand-in for the activation SDK's activation kinds.
 */
package com.daltedex.eden;

public enum ActivateType {
    NEW, UPGRADE
}
