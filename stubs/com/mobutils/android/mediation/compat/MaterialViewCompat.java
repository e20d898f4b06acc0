/*
 * Stand-in for the ad mediation SDK's ad view: a plain FrameLayout.
 */
package com.mobutils.android.mediation.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialViewCompat extends FrameLayout {
    public MaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
