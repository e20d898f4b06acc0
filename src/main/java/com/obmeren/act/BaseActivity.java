/*
 * Base activity that runs ActivityHelper.setup before the parent onCreate, so each subclass gets
 * it first.
 */
package com.obmeren.act;

import android.os.Bundle;

import com.daltedex.business.base.BBaseActivity;
import com.obmeren.util.ActivityHelper;

/**
 * Activity的基类
 */

public class BaseActivity extends BBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
    }
}
