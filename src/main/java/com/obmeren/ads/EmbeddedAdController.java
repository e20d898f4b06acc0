/*
 * Shows one embedded ad in a given view and reports the library's fetch result to an optional
 * listener. show() rejects non-positive source ids, records a feature page view and asks the
 * library whether loading is allowed. On success it renders the ad with the shared style and a
 * fetch callback, which forwards success or failure to the listener when one was given. An ad
 * click records the click and hides the view. The close control hides the view and records the
 * analytics event named in the constructor.
 */
package com.obmeren.ads;

import android.view.View;

import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.mobutils.android.mediation.api.IEmbeddedMaterial;
import com.mobutils.android.mediation.api.OnMaterialClickListener;
import com.obmeren.Analytics;
import com.obmeren.ads.style.MaterialStyle;
import com.obmeren.util.DebugAssert;

public class EmbeddedAdController {
    private int sourceId;
    private final BBaseMaterialViewCompat materialView;
    private final MaterialStyle adConfig;
    /**
     * May be null, and every use checks it first, so passing null simply drops the load results.
     */
    private EmbeddedAdListener listener;

    public EmbeddedAdController(int sourceId, BBaseMaterialViewCompat adView, String clickEventName,
                                EmbeddedAdListener listener
    ) {
        this.sourceId = sourceId;
        this.materialView = adView;
        this.adConfig = new MaterialStyle();
        this.listener = listener;

        adConfig.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
                Analytics.recordEvent(clickEventName);
            }
        });
    }

    private void hideView() {
        materialView.setVisibility(View.GONE);
    }

    private void showEmbedded() {
        bbase.hades().showEmbeddedUseBBase(sourceId,
                materialView,
                adConfig,
                new OnMaterialClickListener() {
                    @Override
                    public void onMaterialClick() {
                        bbase.usage().recordADClick(sourceId);
                        hideView();
                    }
                },
                new HadesManager.OnEmbeddedMaterialFetchCallback() {
                    @Override
                    public void onSuccess(IEmbeddedMaterial iEmbeddedMaterial) {
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
    }

    public void show() {
        if (sourceId <= 0) {
            DebugAssert.fail();
            return;
        }
        bbase.usage().recordADFeaturePv(sourceId);

        // Only OnSuccess leads on to showEmbedded(), so the fetch callback, and with it the
        // listener, is reached only after the load check passes.
        bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                showEmbedded();
            }

            @Override
            public void OnError() {

            }

            @Override
            public void OnTokenFail() {

            }
        });
    }

    /**
     * 这里只回调加载成功与失败而不是点击情况。
     */
    public interface EmbeddedAdListener {
        void onLoaded();

        void onFailed();
    }
}
