/*
 * Shows one embedded ad in a given view for a positive source id, and only after the ads library
 * reports that loading is allowed. It also offers static calls that request ad material ahead of
 * time for four configured sources. show() records a feature page view and then asks the library
 * whether loading is allowed. Only the success callback goes on to render the ad into the view
 * with the shared style. A click on the ad hides the view, and so does the style's close control,
 * which also records the analytics event named in the constructor.
 */
package com.obmeren.ads;

import android.view.View;

import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.mobutils.android.mediation.api.OnMaterialClickListener;
import com.obmeren.Analytics;
import com.obmeren.ads.style.MaterialStyle;
import com.obmeren.util.DebugAssert;
import com.obmeren.util.Logger;

public class AdDelegate {
    private int sourceId;
    private final BBaseMaterialViewCompat materialView;
    private final MaterialStyle adConfig;

    /**
     * The close listener is attached to the style before any show(), so the style object passed to
     * the library already carries it.
     */
    public AdDelegate(int sourceId, BBaseMaterialViewCompat adView, String clickEventName) {
        this.sourceId = sourceId;
        this.materialView = adView;
        this.adConfig = new MaterialStyle();

        adConfig.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
                Analytics.recordEvent(clickEventName);
            }
        });
    }

    /**
     * Builds the log tag per source: source 7 gives "vz-ScannerAdDelegate-7".
     */
    private String tag() {
        return "vz-ScannerAdDelegate-" + sourceId;
    }

    private void hideView() {
        materialView.setVisibility(View.GONE);
    }

    private void showEmbeddedAd() {
        Logger.logMessage(tag(), "onShowEmbedded");
        // The trailing null passes no fetch callback, so this class is not told whether the
        // material loaded.
        bbase.hades().showEmbeddedUseBBase(sourceId,
                materialView,
                adConfig,
                new OnMaterialClickListener() {
                    @Override
                    public void onMaterialClick() {
                        bbase.usage().recordADClick(sourceId);
                        hideView();
                        Logger.logMessage(tag(), "show->onMaterialClick");
                    }
                },
                null);
    }

    public void show() {
        Logger.logMessage(tag(), "show1 " + sourceId);
        // Zero or negative ids are rejected before any usage is recorded or the library is
        // contacted.
        if (sourceId <= 0) {
            DebugAssert.fail();
            return;
        }
        bbase.usage().recordADFeaturePv(sourceId);

        bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                Logger.logMessage(tag(), "OnSuccess " + sourceId);
                showEmbeddedAd();
            }

            @Override
            public void OnTokenFail() {
                Logger.logDebug(tag(), "OnTokenFail " + sourceId);
            }

            @Override
            public void OnError() {
                Logger.logDebug(tag(), "OnError " + sourceId);
            }
        });
    }

    /**
     * Preload Ad
     */
    public static void preloadDavinciId0() {
        //index-0
        // Requests the ad material ahead of time, so that a later show() for the same source can
        // use it.
        bbase.hades().requestMaterialBySourceName(AdHelper.DavinciIds.getDavinciId0());
    }

    public static void preloadDavinciId2() {
        //index-2
        bbase.hades().requestMaterialBySourceName(AdHelper.DavinciIds.getDavinciId2());
    }

    public static void preloadDavinciId1() {
        //index-1
        bbase.hades().requestMaterialBySourceName(AdHelper.DavinciIds.getDavinciId1());
    }

    public static void preloadDavinciId3() {
        //index-3
        bbase.hades().requestMaterialBySourceName(AdHelper.DavinciIds.getDavinciId3());
    }
}
