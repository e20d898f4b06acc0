/*
 * Stand-in for the ad mediation SDK's loaded ad.
 */
package com.mobutils.android.mediation.api;

public interface IEmbeddedMaterial {
}
