/*
 * Stand-in for the ad service's native ad view: an empty container.
 */
package com.daltedex.business.func.hades;

import android.content.Context;
import android.util.AttributeSet;

import com.mobutils.android.mediation.compat.MaterialViewCompat;

public class BBaseMaterialViewCompat extends MaterialViewCompat {
    public BBaseMaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
