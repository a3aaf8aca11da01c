/*
 * Keeps one static timestamp shared by every caller, so a tap on any guarded control blocks taps
 * on all others for the interval.
 */
package com.dorrotra.camerascanner.util;

import android.os.SystemClock;

/**
 * Guards taps against double clicks: a tap within CLICK_INTERVAL of the last accepted one is
 * pending and ignored.
 */
public class UiUtils {
    private static final long CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * True when the tap comes too soon after the last accepted one; otherwise it is accepted and
     * becomes the new mark.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores clock changes, and 0 means no mark. E.g. with the mark at 1000,
        // a tap at 1300 is refused and keeps the mark, while one at 1500 is accepted.
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Drops the mark, so the next tap is accepted at once.
     */
    public static void clearPending() {
        lastClickTime = 0;
    }
}
