/*
 * Stand-in for the business SDK's base activity: an AppCompatActivity whose extra page
 * information goes to the page-time tracer (none by default).
 */
package com.daltedex.business.base;

import android.support.v7.app.AppCompatActivity;

import java.util.Map;

public class BBaseActivity extends AppCompatActivity {
    public Map<String, Object> getAdditionalPageInfo() {
        return null;
    }
}
