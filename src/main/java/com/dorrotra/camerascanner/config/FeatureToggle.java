/*
 * Compile-time switch set off: isEnabled always returns false and isDisabled always true.
 */
package com.dorrotra.camerascanner.config;

/**
 * Feature toggle switch
 */
public class FeatureToggle {
    private static final boolean ENABLED = false;

    public static boolean isDisabled() {
        return !isEnabled();
    }

    public static boolean isEnabled() {
        return ENABLED;
    }
}
