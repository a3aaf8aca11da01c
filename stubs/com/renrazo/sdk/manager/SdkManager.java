// Replacement for the vendor SDK's manager (com.renrazo.sdk.manager.SdkManager, not served): its
// release() ends the SDK's work, here the config requests still running.
package com.renrazo.sdk.manager;

import sdk.network.request.RequestClient;

public final class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /** Cancels the requests still running; their callbacks are not called. */
    public void release() {
        RequestClient.cancelAll();
    }
}
