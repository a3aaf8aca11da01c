/*
 * Each call makes a fresh main-looper Handler, so it can be called from any thread. Nothing is
 * kept that could cancel the posts later.
 */
package com.dorrotra.camerascanner.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work later on the main thread, where the callers touch their views.
 */
public class AsyncRunner {

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
