/*
 * Callback base for ImageLoader results whose two methods only write a log line, so a caller
 * overrides just the outcome it needs.
 */
package com.dorrotra.camerascanner.image;

import android.graphics.drawable.Drawable;

import com.dorrotra.camerascanner.util.Logger;

/**
 * Told how an ImageLoader load ended. This base only logs; subclasses override to act.
 */
public class ImageLoadListener {
    private static final String TAG = "ImageLoadListener";

    public void onLoaded(Drawable drawable) {
        Logger.debug(TAG, "loaded " + drawable);
    }

    public void onFailed(Exception e) {
        Logger.warn(TAG, "load failed: " + e);
    }
}
