/*
 * Base for home tabs that show one native ad view and report when the tab is both resumed and
 * visible to the user. The subclass hands over its root view through setRootView; showMaterial
 * then creates the ad once the tab is visible, and both onResume and setUserVisibleHint try it.
 * The adLoader field allows one ad per view until onDestroyView clears it. Subclasses supply the
 * ad position and event name, and may override onShowChanged.
 */
package com.obmeren.fragment;

import android.view.View;

import com.daltedex.business.base.BBaseFragment;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.ads.AdDelegate;
import com.obmeren.util.Logger;

public abstract class HomeAdFragment extends BBaseFragment {
    /**
     * Mirrors the last setUserVisibleHint value and stays false until the host first calls it.
     */
    private boolean userVisible;
    private AdDelegate adLoader;
    private boolean resumed;
    /**
     * Last value passed to onShowChanged, so the callback fires only on transitions.
     */
    private boolean adShown;
    private View contentView;

    protected void setRootView(View v) {
        contentView = v;
    }

    private void showMaterial() {
        Logger.logMessage("vz-HomeAdFragment", "showMaterial1 " + this.getClass().getSimpleName());
        // The adLoader null check means a second resume or visibility change on the same view
        // makes no new ad.
        if (userVisible && contentView != null && adLoader == null) {
            Logger.logMessage("vz-HomeAdFragment", "showMaterial2");
            int pos = getMaterialPosition();
            BBaseMaterialViewCompat materialView = contentView.findViewById(R.id.material_native);
            adLoader = new AdDelegate(pos, materialView, getAdEventName());
            adLoader.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before resumed is set because showMaterial depends only on visibility and the root
        // view.
        showMaterial();
        // Set before updateShowState reads it. For example, with userVisible true and adShown
        // false, this resume calls onShowChanged(true).
        resumed = true;
        updateShowState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so that a shown tab reports show=false.
        resumed = false;
        updateShowState();
    }

    // Reports a change only when "resumed and visible" flips.
    private void updateShowState() {
        if (resumed && userVisible) {
            if (!adShown) {
                onShowChanged(true);
                adShown = true;
            }
        } else {
            if (adShown) {
                onShowChanged(false);
                adShown = false;
            }
        }
    }

    protected void onShowChanged(boolean show) {
        Logger.logMessage("vz-HomeAdFragment", "onShow " + show + "#" + this.getClass().getSimpleName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before updateShowState and showMaterial read it.
        userVisible = isVisibleToUser;
        updateShowState();
        if (isVisibleToUser) {
            showMaterial();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adLoader != null) {
            // Dropping the loader lets the next view, once set through setRootView, create a fresh
            // ad.
            adLoader = null;
        }
        // With no root view, showMaterial does nothing until onCreateView sets a new one.
        contentView = null;
        Logger.logMessage("vz-HomeAdFragment", "onDestroyView");
    }

    protected abstract String getAdEventName();

    protected abstract int getMaterialPosition();
}
