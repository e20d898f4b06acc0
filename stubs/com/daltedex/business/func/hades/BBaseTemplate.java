/*
 * Stand-in for the ad service's native ad templates.
 */
package com.daltedex.business.func.hades;

public enum BBaseTemplate {
    full_v7_with_large_icon
}
