/*
 * Stand-in for the business SDK's main-screen base activity. Its exit ad never shows here, so the
 * hooks that configure it are only declared.
 */
package com.daltedex.business.base;

public abstract class BBaseMainBaseActivity extends BBaseActivity {
    protected abstract AccountConfig.MaterialBean exitMaterial();

    protected abstract int exitMaterialDelayLoadtime();

    protected abstract boolean isExitMaterialEnable();
}
