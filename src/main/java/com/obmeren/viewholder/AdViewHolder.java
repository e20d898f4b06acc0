/*
 * List row with an embedded ad view that stays hidden until the ad controller reports a load.
 * loadAd hides the view, builds a controller for a fixed placement id with this holder as
 * listener, and shows it. onLoaded reveals the view and onFailed keeps it hidden.
 */
package com.obmeren.viewholder;

import android.view.View;

import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.ads.AdHelper;
import com.obmeren.ads.EmbeddedAdController;
import com.obmeren.ads.EmbeddedAdController.EmbeddedAdListener;

public class AdViewHolder extends BaseViewHolder implements EmbeddedAdListener {
    BBaseMaterialViewCompat adView;
    private EmbeddedAdController adController;

    public AdViewHolder(View itemView) {
        super(itemView);
        adView = (BBaseMaterialViewCompat) itemView.findViewById(R.id.adView);
    }

    /**
     * Each call builds a new controller and replaces the previous reference; the view is hidden
     * first so an empty slot never shows while loading.
     */
    public void loadAd() {
        int davinciId = AdHelper.DavinciIds.getDavinciId5();
        adView.setVisibility(View.GONE);
        adController = new EmbeddedAdController(davinciId, adView, "/APP/SCAN_AD_CLOSE", this);
        adController.show();
    }

    @Override
    public void onLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailed() {
        adView.setVisibility(View.GONE);
    }
}
