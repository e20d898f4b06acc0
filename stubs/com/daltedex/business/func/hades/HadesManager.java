/*
 * Stand-in for the ad service. No ad is ever available: every load check and material fetch
 * answers that there is none.
 */
package com.daltedex.business.func.hades;

import com.mobutils.android.mediation.api.IEmbeddedMaterial;
import com.mobutils.android.mediation.api.OnMaterialClickListener;
import com.mobutils.android.mediation.compat.MaterialViewCompat;
import com.obmeren.ads.style.MaterialStyle;

public class HadesManager {
    public void checkCanLoad(OnCheckCanLoadCallBack callBack) {
        callBack.OnError();
    }

    public boolean hadesShown() {
        return false;
    }

    public void requestMaterialBySourceName(int sourceId) {
    }

    public void showEmbeddedUseBBase(int sourceId, BBaseMaterialViewCompat view, MaterialStyle style,
                                     OnMaterialClickListener clickListener, OnEmbeddedMaterialFetchCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    public void showEmbeddedUseTemplate(int sourceId, MaterialViewCompat view, BBaseTemplate template) {
    }

    public interface OnCheckCanLoadCallBack {
        void OnSuccess();

        void OnError();

        void OnTokenFail();
    }

    public interface OnEmbeddedMaterialFetchCallback {
        void onSuccess(IEmbeddedMaterial material);

        void onFailed();
    }
}
