// Stand-in for the ad SDK's entry point (com.renrazo.ads.manager.TpoProxy, an ad service, not
// served): there is no ad network here, so no ad is ever ready and showing one fails.
package com.renrazo.ads.manager;

import android.util.Log;

import com.renrazo.ads.listener.AdListener;
import com.renrazo.ads.model.AdError;

public final class TpoProxy {

    private static final TpoProxy INSTANCE = new TpoProxy();

    private TpoProxy() {
    }

    public static TpoProxy getInstance() {
        return INSTANCE;
    }

    /** Whether an ad is loaded for the placement: never. */
    public boolean isReady(String placementId) {
        return false;
    }

    /** Shows the placement's ad: there is none, so the listener hears onAdFailed. */
    public void show(String placementId, AdListener listener) {
        Log.i("TpoProxy", "no ad for " + placementId);
        listener.onAdFailed(new AdError("no ad loaded for " + placementId));
    }
}
