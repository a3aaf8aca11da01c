// Stand-in for the ad SDK's error (com.renrazo.ads.model.AdError, an ad service, not served): why an
// ad could not be shown.
package com.renrazo.ads.model;

public final class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
