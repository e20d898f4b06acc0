/*
 * Stand-in for the ad mediation SDK's ad click callback.
 */
package com.mobutils.android.mediation.api;

public interface OnMaterialClickListener {
    void onMaterialClick();
}
