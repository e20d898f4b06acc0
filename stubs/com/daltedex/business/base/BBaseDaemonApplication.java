/*
 * Stand-in for the business SDK's daemon application: a plain Application, no daemon process.
 */
package com.daltedex.business.base;

import android.app.Application;

public class BBaseDaemonApplication extends Application {
}
