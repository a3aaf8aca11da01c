/*
 * Sends named events to Firebase Analytics through one shared instance, logging each key and
 * parameter locally first; parameters become string entries of the event's bundle.
 */
package com.dorrotra.camerascanner.analytics;

import android.os.Bundle;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.util.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    public final String tag = this.getClass().getSimpleName();
    private FirebaseAnalytics firebase;

    private Analytics() {
        this.firebase = FirebaseAnalytics.getInstance(MainApplication.getInstance());
    }

    public static Analytics getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void logEvent(String key) {
        Logger.debug(tag, "key:" + key);
        // The cast selects the Bundle overload, so the event goes out with no parameters.
        this.logEvent(key,(Bundle) null);
    }

    public void logEvent(String key, AnalyticsParam... params){
        Logger.debug(tag, "key:" + key);
        Bundle bundle = new Bundle();
        if (params != null) {
            for (AnalyticsParam param : params) {
                Logger.debug(tag, "AnalyticsObject" + " key:" + param.key + "\tvalue:" + param.value);
                bundle.putString(param.key, param.value);
            }
        }
        this.logEvent(key, bundle);
    }

    public void logEvent(String key, Bundle bundle){
        this.firebase.logEvent(key, bundle);
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance once, safely across threads.
     */
    private static class SingletonHolder {
        private static Analytics INSTANCE = new Analytics();
    }
}
