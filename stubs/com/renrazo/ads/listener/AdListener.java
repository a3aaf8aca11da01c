// Stand-in for the ad SDK's listener (com.renrazo.ads.listener.AdListener, an ad service, not
// served): the events of a shown ad.
package com.renrazo.ads.listener;

import com.renrazo.ads.model.AdError;

public interface AdListener {
    void onAdShown(String placementId);

    void onAdClosed();

    void onAdFailed(AdError error);

    void onAdLoaded();

    void onAdImpression();

    void onAdClicked();
}
