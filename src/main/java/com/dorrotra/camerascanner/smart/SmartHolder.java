/*
 * A process-wide holder for an AppConfig. Class initialization of the nested holder creates the
 * single instance once, on the first getInstance call, and isConfigured reports true once settings
 * is non-null.
 */
package com.dorrotra.camerascanner.smart;

import com.dorrotra.camerascanner.config.AppConfig;

public class SmartHolder {

    public AppConfig settings;


    private SmartHolder() {

    }

    private static class InstanceHolder {
        private static final SmartHolder INSTANCE = new SmartHolder();
    }

    public static SmartHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isConfigured() {
        return settings != null;
    }


}
